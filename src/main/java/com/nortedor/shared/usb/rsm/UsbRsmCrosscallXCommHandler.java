/*
 * Drives one remote device from a USB device that matches fixed IDs, an interface name prefix and
 * a bulk IN endpoint. start finds that endpoint and asks the user for USB permission; the
 * permission broadcast then opens the device on a ConnectionThread, which polls bulk reads and
 * maps short text messages to key changes or a panic on the callback. stop clears the endpoint,
 * the pending permission receiver and the thread in one step. The static getAvailableDevice lets
 * UsbAwareState pick a device before any handler exists.
 */
package com.nortedor.shared.usb.rsm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.Tools;
import com.nortedor.shared.usb.UsbAwareHelper;

import java.util.Set;

// Matching criteria for: Crosscall XComm.
public class UsbRsmCrosscallXCommHandler extends UsbRsmHandlerBase {
    /**
     * Both IDs must match exactly before any interface is examined.
     */
    private static final int CROSSCALL_XCOMM_VENDOR_ID = 0x109B;
    private static final int CROSSCALL_XCOMM_PRODUCT_ID = 0x9200;

    /**
     * Private action for the permission result; setPackage in start limits the broadcast to this
     * app.
     */
    private static final String ACTION_USB_PERMISSION = "UsbRsmCrosscallXCommHandler.USB_PERMISSION";

    /**
     * Non-null only while a permission answer is awaited.
     */
    private BroadcastReceiver m_usbPermissionReceiver;

    /**
     * Set by start and cleared by stop; startXCommConnectionThread does nothing while it is null.
     */
    private UsbDeviceInterfaceEndpoint m_deviceInterfaceEndpoint;
    private ConnectionThread m_thread;

    public UsbRsmCrosscallXCommHandler(Context context, UsbDevice usbDevice, UsbManager usbManager, UsbAwareHelper.UsbRsmCallback usbRsmCallback) {
        super(context, usbDevice, usbManager, usbRsmCallback);
    }

    /**
     * Calling stop first makes repeated start calls reset cleanly. No reading happens here; the
     * thread starts only once the permission broadcast reports a grant.
     */
    @Override
    public void start() {
        stop();
        m_deviceInterfaceEndpoint = getMatchingXCommCriteria(m_usbDevice);

        if (m_deviceInterfaceEndpoint != null) {
            registerUsbPermissionReceiver();

            int pendingIntentFlags = 0;

            // On Android 12 and later a PendingIntent must declare mutability, and it must be
            // mutable so the system can add the device and grant extras to the broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntentFlags |= PendingIntent.FLAG_MUTABLE;
            }

            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    m_context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(m_context.getPackageName()), pendingIntentFlags);
            m_usbManager.requestPermission(m_deviceInterfaceEndpoint.getDevice(), pendingIntent);
        }
    }

    @Override
    public void stop() {
        // Cleared first, so a late grant reaching startXCommConnectionThread finds no endpoint and
        // starts nothing.
        m_deviceInterfaceEndpoint = null;
        unregisterUsbPermissionReceiver();
        stopXCommConnectionThread();
    }

    private void registerUsbPermissionReceiver() {
        if (m_usbPermissionReceiver == null) {
            m_usbPermissionReceiver = new UsbPermissionReceiver();
            BroadcastManager.registerReceiverWide(
                    m_context, ACTION_USB_PERMISSION, m_usbPermissionReceiver);
        }
    }

    private void unregisterUsbPermissionReceiver() {
        if (m_usbPermissionReceiver != null) {
            BroadcastManager.unregisterReceiverWide(m_context, m_usbPermissionReceiver);
            m_usbPermissionReceiver = null;
        }
    }

    /**
     * Any older thread is cancelled first, so at most one thread reads the device.
     */
    private void startXCommConnectionThread() {
        stopXCommConnectionThread();

        if (m_deviceInterfaceEndpoint != null) {
            m_thread = new ConnectionThread(m_usbManager, m_deviceInterfaceEndpoint);
            m_thread.start();
        }
    }

    private void stopXCommConnectionThread() {
        // The field is cleared before cancel, so a concurrent start sees no thread to cancel
        // twice.
        ConnectionThread localThread = m_thread;

        if (localThread != null) {
            m_thread = null;
            localThread.cancel();
        }
    }

    /**
     * Returns the first match in the set's iteration order, or null when none matches or the set
     * is empty.
     */
    public static UsbDevice getAvailableDevice(Set<UsbDevice> usbDevices) {
        UsbDevice usbDevice = null;

        for (UsbDevice device : usbDevices) {
            UsbDeviceInterfaceEndpoint deviceInterfaceEndpoint = getMatchingXCommCriteria(device);

            if (deviceInterfaceEndpoint != null) {
                usbDevice = deviceInterfaceEndpoint.getDevice();
                break;
            }
        }

        return usbDevice;
    }

    /**
     * Returns null for a null device, wrong IDs, or no bulk IN endpoint in any named interface.
     */
    private static UsbDeviceInterfaceEndpoint getMatchingXCommCriteria(UsbDevice usbDevice) {
        // Crosscall XComm criteria are: it's the right company and product devices. One of its interfaces
        // starts with "CrossCallCDC", and inside this interface it has an IN Bulk endpoint.

        UsbDeviceInterfaceEndpoint deviceInterfaceEndpoint = null;

        if (usbDevice != null && usbDevice.getVendorId() == CROSSCALL_XCOMM_VENDOR_ID &&
                usbDevice.getProductId() == CROSSCALL_XCOMM_PRODUCT_ID) {

            int interfaceCount = usbDevice.getInterfaceCount();

            // The outer loop also ends once a match is found, so the first qualifying interface
            // wins.
            for (int currentInterfaceIndex = 0;
                    currentInterfaceIndex < interfaceCount && deviceInterfaceEndpoint == null;
                    ++currentInterfaceIndex) {
                UsbInterface currentInterface = usbDevice.getInterface(currentInterfaceIndex);
                // A null interface name becomes empty and so never matches the prefix.
                String interfaceName = Tools.Strings.emptyIfNull(currentInterface.getName());

                if (interfaceName.startsWith("CrossCallCDC")) {
                    int endpointCount = currentInterface.getEndpointCount();

                    for (int currentEndpointIndex = 0;
                            currentEndpointIndex < endpointCount;
                            ++currentEndpointIndex) {
                        UsbEndpoint currentEndpoint = currentInterface.getEndpoint(currentEndpointIndex);

                        // Only endpoints that read from the device into the host with bulk
                        // transfer qualify; the break keeps the first one.
                        if (currentEndpoint.getDirection() == UsbConstants.USB_DIR_IN && currentEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            deviceInterfaceEndpoint = new UsbDeviceInterfaceEndpoint(usbDevice, currentInterface, currentEndpoint);
                            break;
                        }
                    }
                }
            }
        }

        return deviceInterfaceEndpoint;
    }

    /**
     * Each read is decoded as one UTF-8 string and must equal a message exactly. Example: "F1"
     * reports PTT_1 down and "FD" reports PTT_1 up; lowercase "f1" and "fd" do the same for PTT_2,
     * and "EU" raises a panic. Callbacks run on the reading thread.
     */
    private void parseReceivedBytes(byte[] rawBytes) {
        String singleStringMessage = Tools.Strings.fromUTF8(rawBytes);

        if (!Tools.Strings.isEmpty(singleStringMessage)) {
            switch (singleStringMessage) {
                case "F1":
                    m_usbRsmCallback.onKeyChange(UsbAwareHelper.UsbRsmKey.PTT_1, true);
                    break;

                case "FD":
                    m_usbRsmCallback.onKeyChange(UsbAwareHelper.UsbRsmKey.PTT_1, false);
                    break;

                case "f1":
                    m_usbRsmCallback.onKeyChange(UsbAwareHelper.UsbRsmKey.PTT_2, true);
                    break;

                case "fd":
                    m_usbRsmCallback.onKeyChange(UsbAwareHelper.UsbRsmKey.PTT_2, false);
                    break;

                case "EU":
                    m_usbRsmCallback.onRaisePanic();
                    break;

                // Other text is dropped without notice.
                default:
                    // Unhandled message.
                    break;
            }
        }
    }

    /**
     * Bundles the device, interface and endpoint the match found, so the thread can open, claim
     * and read without searching again.
     */
    private static class UsbDeviceInterfaceEndpoint {
        private final UsbDevice m_device;
        private final UsbInterface m_interface;
        private final UsbEndpoint m_endpoint;

        UsbDevice getDevice() {
            return m_device;
        }

        UsbInterface getInterface() {
            return m_interface;
        }

        UsbEndpoint getEndpoint() {
            return m_endpoint;
        }

        UsbDeviceInterfaceEndpoint(UsbDevice device, UsbInterface theInterface, UsbEndpoint endpoint) {
            m_device = device;
            m_interface = theInterface;
            m_endpoint = endpoint;
        }
    }

    private class ConnectionThread extends Thread {
        /**
         * Written by cancel on another thread, hence volatile so the loop sees it.
         */
        private volatile boolean m_shouldStop;

        private volatile UsbDeviceConnection m_usbConnection;
        private UsbEndpoint m_usbEndpoint;

        /**
         * Opens and claims the interface on the caller's thread, forcing any kernel driver off. If
         * the claim fails the connection is closed and left null, so run returns at once.
         */
        private ConnectionThread(UsbManager usbManager, UsbDeviceInterfaceEndpoint deviceInterfaceEndpoint) {
            if (usbManager != null && deviceInterfaceEndpoint != null) {
                UsbDeviceConnection usbConnection = usbManager.openDevice(deviceInterfaceEndpoint.getDevice());

                if (usbConnection != null && usbConnection.claimInterface(deviceInterfaceEndpoint.getInterface(), true)) {
                    m_usbConnection = usbConnection;
                    m_usbEndpoint = deviceInterfaceEndpoint.getEndpoint();
                } else if (usbConnection != null) {
                    usbConnection.close();
                }
            }
        }

        @Override
        public void run() {
            if (m_usbConnection == null) {
                return;
            }

            // The thread is renamed while reading and the old name restored afterwards; a refused
            // rename is ignored.
            String originalThreadName = getName();

            try {
                setName("UsbConnectionThread");
            } catch (SecurityException exception) {
                // Ignore.
            }

            // One 128-byte buffer is reused for every read.
            byte[] readBuffer = new byte[128];

            while (!m_shouldStop) {
                try {
                    // The 500 ms timeout bounds each wait, so the stop flag is rechecked about
                    // twice a second even without data. Zero or negative results are skipped.
                    int readBytes = m_usbConnection.bulkTransfer(m_usbEndpoint, readBuffer, readBuffer.length, 500);

                    if (readBytes > 0) {
                        // Only reads that returned data reach the parser, together with their byte
                        // count.
                        byte[] currentBytes = Tools.Buffer.peekBuffer(readBuffer, readBytes);
                        parseReceivedBytes(currentBytes);
                    }
                } catch (Exception exception) {
                    // Ignore.
                }
            }

            try {
                setName(originalThreadName);
            } catch (SecurityException exception) {
                // Ignore.
            }
        }

        /**
         * Sets the flag before closing, so the failing read ends the loop rather than retrying. It
         * does not wait for the thread to finish.
         */
        private void cancel() {
            m_shouldStop = true;
            Tools.Threads.wakeUp(this);

            UsbDeviceConnection localConnection = m_usbConnection;

            if (localConnection != null) {
                localConnection.close();
                m_usbConnection = null;
            }
        }
    }

    private class UsbPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered on the first broadcast, so each request is answered at most once.
            unregisterUsbPermissionReceiver();
            String action = Tools.Strings.emptyIfNull(intent.getAction());

            if (action.equals(ACTION_USB_PERMISSION)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                boolean permissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

                // The thread starts only on a grant for this handler's own device; a denial leaves
                // the handler idle until start runs again.
                if (permissionGranted && device != null && device.equals(m_usbDevice)) {
                    startXCommConnectionThread();
                }
            }
        }
    }
}
