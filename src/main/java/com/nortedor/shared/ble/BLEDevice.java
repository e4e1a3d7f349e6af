package com.nortedor.shared.ble;

/**
 * A device seen by the BLE scan (IBLEManager.nearbyDevices), known by its address.
 */
public class BLEDevice {
    private final String m_address;

    public BLEDevice(String address) {
        m_address = address;
    }

    public String getAddress() {
        return m_address;
    }
}
