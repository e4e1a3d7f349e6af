package com.nortedor.shared.usb.rsm;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.nortedor.shared.usb.UsbAwareHelper;

/**
 * Base for device-specific RSM handlers. UsbAwareState calls start when it adopts a handler and
 * stop when it drops one. Events go to m_usbRsmCallback.
 */
public abstract class UsbRsmHandlerBase {
    protected final Context m_context;
    protected final UsbDevice m_usbDevice;
    protected final UsbManager m_usbManager;
    protected final UsbAwareHelper.UsbRsmCallback m_usbRsmCallback;

    protected UsbRsmHandlerBase(Context context, UsbDevice usbDevice, UsbManager usbManager, UsbAwareHelper.UsbRsmCallback usbRsmCallback) {
        m_context = context;
        m_usbDevice = usbDevice;
        m_usbManager = usbManager;
        m_usbRsmCallback = usbRsmCallback;
    }

    /**
     * UsbAwareState compares this device to decide whether a new handler replaces the running one.
     */
    public UsbDevice getUsbDevice() {
        return m_usbDevice;
    }

    public void start() {
        // Derived classes should override this method to start receiving notification about USB and messages.
    }

    public void stop() {
        // Derived classes should override this method to stop receiving notification about USB and reset their states.
    }
}
