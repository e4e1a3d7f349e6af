/*
 * Tracks attached USB devices through attach and detach broadcasts and keeps at most one device
 * handler running while any key callback is registered. Device changes and the first registration
 * both lead to checkRsmConnections, which starts a handler for a matching device or stops the
 * current one. The handler reports through one internal dispatcher callback, which copies the
 * registered set and fans each event out to it. initialize must run before use and terminate at
 * the end, which the manager ensures.
 */
package com.nortedor.shared.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.Tools;
import com.nortedor.shared.usb.rsm.UsbRsmCrosscallXCommHandler;
import com.nortedor.shared.usb.rsm.UsbRsmHandlerBase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class UsbAwareState {
    private final Context m_context;
    private final UsbManager m_usbManager;
    private UsbAwareStateReceiver m_usbAwareStateReceiver;

    /**
     * Last known device list, compared on every refresh to decide whether the handler needs
     * rechecking; guarded by its own lock.
     */
    private final Set<UsbDevice> m_attachedDevices = new HashSet<>();
    private final Set<UsbAwareHelper.UsbRsmCallback> m_usbRsmCallbacks = new HashSet<>();

    /**
     * The one running handler, or null; replaced only through startUsbRsmConnection and cleared by
     * stopUsbRsmConnection.
     */
    private UsbRsmHandlerBase m_usbRsmHandler;

    // Our generic RSM callback, to use with the specific implementations.
    private final UsbAwareHelper.UsbRsmCallback m_usbRsmDispatcherCallback = new UsbAwareHelper.UsbRsmCallback() {
        @Override
        public void onKeyChange(UsbAwareHelper.UsbRsmKey key, boolean isDown) {
            dispatchRsmKeyChange(key, isDown);
        }

        @Override
        public void onRaisePanic() {
            dispatchRsmRaisePanic();
        }
    };

    UsbAwareState(Context context) {
        m_context = context;
        m_usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Receivers go first, so a device attached just after the list is read still triggers a
     * refresh. When the manager calls this, no callback is registered yet, so found devices only
     * fill the set.
     */
    void initialize() {
        registerUsbAwareStateReceivers();
        refreshUsbConnectedDevices();
    }

    /**
     * Unregistering first means no late broadcast can restart the handler after it is stopped.
     */
    void terminate() {
        unregisterUsbAwareStateReceivers();
        stopUsbRsmConnection();
    }

    /**
     * Only the first callback triggers a device check; later ones join the running handler. The
     * check runs outside the callback lock.
     */
    void registerRsmCallback(UsbAwareHelper.UsbRsmCallback rsmCallback) {
        boolean triggerConnectivityCheck = false;

        if (rsmCallback != null) {
            synchronized (m_usbRsmCallbacks) {
                triggerConnectivityCheck = m_usbRsmCallbacks.isEmpty();
                m_usbRsmCallbacks.add(rsmCallback);
            }

            if (triggerConnectivityCheck) {
                checkRsmConnections();
            }
        }
    }

    /**
     * Removing the last callback stops the handler, so the device is not read while nobody
     * listens.
     */
    void unregisterRsmCallback(UsbAwareHelper.UsbRsmCallback rsmCallback) {
        if (rsmCallback != null) {
            synchronized (m_usbRsmCallbacks) {
                m_usbRsmCallbacks.remove(rsmCallback);

                if (m_usbRsmCallbacks.isEmpty()) {
                    stopUsbRsmConnection();
                }
            }
        }
    }

    private void dispatchRsmKeyChange(UsbAwareHelper.UsbRsmKey key, boolean isDown) {
        Set<UsbAwareHelper.UsbRsmCallback> localCallbacks = null;

        synchronized (m_usbRsmCallbacks) {
            // Callbacks run on a copy outside the lock, so a callback that registers or
            // unregisters during dispatch cannot change the set being iterated.
            localCallbacks = new HashSet<>(m_usbRsmCallbacks);
        }

        for (UsbAwareHelper.UsbRsmCallback rsmCallback : localCallbacks) {
            rsmCallback.onKeyChange(key, isDown);
        }
    }

    private void dispatchRsmRaisePanic() {
        Set<UsbAwareHelper.UsbRsmCallback> localCallbacks = null;

        synchronized (m_usbRsmCallbacks) {
            localCallbacks = new HashSet<>(m_usbRsmCallbacks);

        }

        for (UsbAwareHelper.UsbRsmCallback rsmCallback : localCallbacks) {
            rsmCallback.onRaisePanic();
        }
    }

    /**
     * Builds a handler for the first matching attached device, or stops the current one when none
     * matches.
     */
    private synchronized void checkRsmConnections() {
        UsbRsmCrosscallXCommHandler crosscallHandler = null;

        Set<UsbDevice> localAttachedDevices;
        synchronized (m_attachedDevices) {
            localAttachedDevices = new HashSet<>(m_attachedDevices);
        }
        // Works on a copy so the match scan does not hold the device lock.
        UsbDevice device = UsbRsmCrosscallXCommHandler.getAvailableDevice(localAttachedDevices);

        if (device != null) {
            crosscallHandler = new UsbRsmCrosscallXCommHandler(m_context, device, m_usbManager, m_usbRsmDispatcherCallback);
        }

        if (crosscallHandler != null) {
            startUsbRsmConnection(crosscallHandler);
        } else {
            stopUsbRsmConnection();
        }
    }

    /**
     * A different device stops the old handler first; for the same device the running handler is
     * kept and the new one is dropped without being started.
     */
    private void startUsbRsmConnection(UsbRsmHandlerBase usbRsmHandler) {
        if (m_usbRsmHandler != null && !m_usbRsmHandler.getUsbDevice().equals(usbRsmHandler.getUsbDevice())) {
            stopUsbRsmConnection();
        }

        if (m_usbRsmHandler == null) {
            m_usbRsmHandler = usbRsmHandler;
            m_usbRsmHandler.start();
        }
    }

    private synchronized void stopUsbRsmConnection() {
        if (m_usbRsmHandler != null) {
            m_usbRsmHandler.stop();
            m_usbRsmHandler = null;
        }
    }

    private void registerUsbAwareStateReceivers() {
        if (m_usbAwareStateReceiver == null) {
            m_usbAwareStateReceiver = new UsbAwareStateReceiver();

            BroadcastManager.registerReceiverWide(m_context, UsbManager.ACTION_USB_DEVICE_ATTACHED, m_usbAwareStateReceiver);
            BroadcastManager.registerReceiverWide(m_context, UsbManager.ACTION_USB_DEVICE_DETACHED, m_usbAwareStateReceiver);
        }
    }

    private void unregisterUsbAwareStateReceivers() {
        if (m_usbAwareStateReceiver != null) {
            BroadcastManager.unregisterReceiverWide(m_context, m_usbAwareStateReceiver);
            m_usbAwareStateReceiver = null;
        }
    }

    /**
     * Reads the current device list from the system; a null manager or list counts as no devices,
     * which clears the set.
     */
    private void refreshUsbConnectedDevices() {
        Set<UsbDevice> usbConnectedDevices = new HashSet<>();

        Map<String, UsbDevice> usbDeviceMap = null;

        if (m_usbManager != null) {
            usbDeviceMap = m_usbManager.getDeviceList();
        }

        if (usbDeviceMap != null) {
            usbConnectedDevices.addAll(usbDeviceMap.values());
        }

        boolean hasChanges;
        synchronized (m_attachedDevices) {
            // addAll reports new devices and retainAll reports removed ones. Example: set {A,B},
            // system {B,C}: addAll adds C (true), retainAll drops A (true), so hasChanges is true.
            hasChanges = m_attachedDevices.addAll(usbConnectedDevices);
            hasChanges |= m_attachedDevices.retainAll(usbConnectedDevices);
        }

        if (hasChanges) {
            boolean hasCallbacks = false;

            synchronized (m_usbRsmCallbacks) {
                hasCallbacks = !m_usbRsmCallbacks.isEmpty();
            }

            // With no listeners any change only stops the handler.
            if (hasCallbacks) {
                checkRsmConnections();
            } else {
                stopUsbRsmConnection();
            }
        }
    }

    /**
     * Both attach and detach just trigger a full refresh, so the set always mirrors the system
     * list, not the single device named in the broadcast.
     */
    private class UsbAwareStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // emptyIfNull keeps the string switch from failing on a null action.
                String action = Tools.Strings.emptyIfNull(intent.getAction());

                switch (action) {
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        refreshUsbConnectedDevices();
                        break;

                    default:
                        break;
                }
            }
        }
    }

}
