package usb;

import app.util.StringUtils;
import app.util.ThreadWaker;

import android.hardware.usb.UsbDeviceConnection;

import app.usb.CrossCallUsbTransport;
import app.usb.UsbDeviceBase;

/**
 * A handle on the process-wide {@link UsbDeviceMonitor}, handed out by
 * {@link UsbMonitorRegistry#subscribe}. Listeners added through it receive
 * the monitor's change and button events.
 */
public final class UsbSubscription {

    public final UsbDeviceMonitor monitor;

    /**
     * @param monitor the monitor this subscription feeds off.
     */
    public UsbSubscription(UsbDeviceMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Registers a listener. The first listener makes the monitor pick a device
     * and open its transport.
     */
    public final void addListener(Listener listener) {
        // Reads the field once so the whole call works on one monitor.
        UsbDeviceMonitor monitor = this.monitor;
        // A null listener is ignored and never opens a session.
        if (listener != null) {

            // add the listener, noting whether it is the first one
            boolean empty;
            // The emptiness check and the add share one lock, so of two concurrent first adds only
            // one sees an empty set and opens the session. Adding a listener that is already
            // present leaves the set unchanged and sees it non-empty.
            synchronized (monitor.listeners) {
                empty = monitor.listeners.isEmpty();
                monitor.listeners.add(listener);
            }

            // first listener: open a session
            if (empty) {
                // Runs outside the listeners lock; updateSession searches devices and requests
                // permission without holding it.
                monitor.updateSession();
            }
        }
    }

    /**
     * Removes a listener. Once no listener is left, the monitor's transport is closed.
     */
    public final void removeListener(Listener listener) {
        UsbDeviceMonitor monitor = this.monitor;
        if (listener != null) {
            // Removing a listener that was never added still closes the session if the set is then
            // empty.
            synchronized (monitor.listeners) {
                monitor.listeners.remove(listener);
                if (monitor.listeners.isEmpty()) {

                    // close the current session
                    UsbDeviceBase session = monitor.session;
                    if (session != null) {
                        // The cast holds because updateSession only ever stores
                        // CrossCallUsbTransport instances in session.
                        CrossCallUsbTransport transport = (CrossCallUsbTransport) session;
                        transport.endpointInfo = null;
                        CrossCallUsbTransport.PermissionReceiver receiver = transport.permissionReceiver;
                        if (receiver != null) {
                            StringUtils.unregisterSafely(transport.context, receiver);
                            transport.permissionReceiver = null;
                        }
                        CrossCallUsbTransport.ReadThread reader = transport.readThread;
                        if (reader != null) {
                            // The reader field is cleared before the reader is stopped, so the
                            // transport no longer refers to a reader that is shutting down.
                            transport.readThread = null;
                            reader.stopped = true;
                            // Wakes the reader after setting stopped, so a waiting reader thread
                            // sees the flag.
                            ThreadWaker.wakeWaitingThread(reader);
                            UsbDeviceConnection connection = reader.connection;
                            if (connection != null) {
                                connection.close();
                                reader.connection = null;
                            }
                        }
                        // Cleared so the next first listener opens a fresh session.
                        monitor.session = null;
                    }
                }
            }
        }
    }

    /**
     * Receives events from the monitored device.
     */
    public interface Listener {

        /** The tracked device or its state changed. */
        void onChanged();

        /** A button on the device was pressed or released. */
        void onButtonEvent(ButtonKind button, boolean isDown);
    }

    /**
     * The buttons a device reports.
     */
    public enum ButtonKind {
        PTT_1,
        PTT_2,
        SOS
    }

}
