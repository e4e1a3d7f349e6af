/*
 * Contract for a Bluetooth Low Energy scanner. Callers check that the device is BLE-capable and
 * enabled, tune its timings in milliseconds and read the devices currently seen through
 * nearbyDevices. They can also register a receiver through the manager's own register and
 * unregister calls. The EXTRA_ keys and the action are plain string constants.
 */
package com.nortedor.shared;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.nortedor.shared.ble.BLEDevice;

import java.util.List;

public interface IBLEManager {
    public static final String EXTRA_SCAN_RSSI = "SCAN_RSSI";
    public static final String EXTRA_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRA_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * Prefixed with the interface's fully qualified name, so the action string is unlikely to
     * clash with others.
     */
    public static final String BROADCAST_DEVICE_SCANNED = IBLEManager.class.getName() + ".DEVICE_SCANNED";

    public void registerReceiver(android.content.Context context, BroadcastReceiver receiver);
    public void unregisterReceiver(Context context, BroadcastReceiver receiver);

    public boolean isEnabled(android.content.Context context);
    public boolean isBleCapable(android.content.Context context);
    public void setScanDurationMillis(int millis);
    public void setInterleaveMillis(int millis);
    public void setRetentionMillis(int millis);
    public java.util.List<BLEDevice> nearbyDevices();
}
