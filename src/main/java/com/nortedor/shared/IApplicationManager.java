/*
 * Contract for a host-side manager. It takes a parameter string, reports and records the software
 * ID and version, and runs device commands that return a success flag with a text response.
 */
package com.nortedor.shared;

public interface IApplicationManager {
    class DeviceCommandResult {
        public boolean Success;
        public String Response;
    }
    public void setParameters(String parameters);
    public String getMobileGuardSoftwareID();
    public void setMobileGuardSoftwareVersion(int versionID, int build, String fullVersion);
    public IApplicationManager.DeviceCommandResult sendDeviceCommand(String command);
}
