/*
 * No-op IApplicationManager: queries return null and setters discard their arguments, so callers
 * must tolerate null from getMobileGuardSoftwareID and sendDeviceCommand.
 */
package com.nortedor.shared.empty;

import com.nortedor.shared.IApplicationManager;

public class EmptyApplicationManager implements IApplicationManager {
    @Override
    public String getMobileGuardSoftwareID() {
        return null;
    }

    @Override
    public void setMobileGuardSoftwareVersion(int versionID, int build, String fullVersion) {

    }

    @Override
    public DeviceCommandResult sendDeviceCommand(String command) {
        return null;
    }

    @Override
    public void setParameters(String parameters) {

    }
}
