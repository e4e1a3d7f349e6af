/*
 * Lets callers register for key and panic events; each helper forwards to the UsbAwareState it was
 * built with, so callbacks from every helper share one set.
 */
package com.nortedor.shared.usb;

public class UsbAwareHelper {
    public enum UsbRsmKey {
        PTT_1,
        PTT_2,
        SOS
    }

    public interface UsbRsmCallback {
        void onKeyChange(UsbRsmKey key, boolean isDown);

        void onRaisePanic();
    }

    private final UsbAwareState m_usbAwareState;

    public void registerRsmCallback(UsbRsmCallback callback) {
        m_usbAwareState.registerRsmCallback(callback);
    }

    public void unregisterRsmCallback(UsbRsmCallback callback) {
        m_usbAwareState.unregisterRsmCallback(callback);
    }

    /**
     * Package-private, so helpers come only from UsbAwareManager, which passes in the current
     * shared state.
     */
    UsbAwareHelper(UsbAwareState usbAwareState) {
        m_usbAwareState = usbAwareState;
    }
}
