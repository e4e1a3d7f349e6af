package usb;

import app.util.StringUtils;
import app.util.ThreadWaker;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import app.usb.CrossCallUsbTransport;
import app.usb.UsbDeviceBase;

/**
 * Maintains a single tracked CrossCall endpoint for the process-wide registry.
 * On an attach/detach change it re-reads the attached devices; while listeners
 * are registered it picks the first device with a CrossCall endpoint, closes a
 * session to any other device and requests permission for a new pick.
 * Without listeners, or without a suitable device, the session is closed.
 */
public final class UsbDeviceMonitor {

    /**
     * The {@link BroadcastReceiver} that receives Intents when the
     * attach/detach state changes.
     */
    public AttachReceiver attachReceiver;

    /**
     * The devices currently attached, as last read from the {@link UsbManager}.
     */
    public final HashSet<UsbDevice> attachedDevices = new HashSet<>();

    /**
     * The android application Context.
     */
    public final Context context;

    /**
     * The registered listeners; also used as the lock for this set.
     */
    public final HashSet<UsbSubscription.Listener> listeners = new HashSet<>();

    /**
     * The UsbManager system service.
     */
    public final UsbManager usbManager;

    /**
     * The transport to the tracked device, or null.
     */
    public UsbDeviceBase session;

    /**
     * Creates the monitor (one instance per process, made by the registry).
     */
    public UsbDeviceMonitor(Context context) {

        // assign context
        this.context = context;

        // get 'system service'
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Forwards events from the transport to a snapshot of the registered listeners.
     */
    public final UsbSubscription.Listener dispatcher = new UsbSubscription.Listener() {

        @Override
        public void onButtonEvent(final UsbSubscription.ButtonKind button, final boolean isDown) {

            // protect
            final HashSet<UsbSubscription.Listener> listeners;
            // Copies the set under the lock and calls listeners outside it. A listener may then
            // add or remove listeners during its callback without a
            // ConcurrentModificationException or blocking on the lock.
            synchronized(UsbDeviceMonitor.this.listeners) {

                // mutual exclusion
                listeners = new HashSet<>(UsbDeviceMonitor.this.listeners);
            }

            // pick-off the set of listeners, one by one
            Iterator<UsbSubscription.Listener> iterator = listeners.iterator();
            // HashSet order, so listeners are called in no defined order.
            while(iterator.hasNext()) {

                // handle event in member code
                iterator.next().onButtonEvent(button, isDown);
            }
        }

        @Override
        public void onChanged() {

            // protect
            final HashSet<UsbSubscription.Listener> listeners;
            synchronized(UsbDeviceMonitor.this.listeners) {

                // mutual exclusion
                listeners = new HashSet<>(UsbDeviceMonitor.this.listeners);
            }

            // pick-off the set of listeners, one by one
            Iterator<UsbSubscription.Listener> iterator = listeners.iterator();
            while(iterator.hasNext()) {

                // hand over
                iterator.next().onChanged();
            }
        }
    };

    /**
     * Re-resolve the tracked endpoint among the attached devices.
     * If the pick is another device, the old session is closed and a new one is
     * opened, asking the user for permission; an existing session to the same
     * device is kept. When no device has an endpoint, the session is closed.
     */
    public final void updateSession() {

        // iterate through the attached devices looking for one that supports a CrossCall endpoint.
        // return first found endpoint as 'the one'.
        UsbDevice device = null;
        // Iterates a copy of attachedDevices. With several qualifying devices, which one is
        // "first" depends on HashSet order.
        Iterator<UsbDevice> devices = new HashSet<>(attachedDevices).iterator();
        while (devices.hasNext()) {

            // search for CrossCall
            CrossCallUsbTransport.UsbEndpointInfo endpoint = CrossCallUsbTransport.findCrossCall(devices.next());
            if (endpoint != null) {
                device = endpoint.device;
                break;
            }
        }

        // advise transport of device
        CrossCallUsbTransport instance;
        if (device != null) {

            // create a transport
            instance = new CrossCallUsbTransport(context, device, usbManager, dispatcher);

        } else {
            // create local reference override
            instance = null;
        }

        // check
        if (instance != null) {
            UsbDevice instanceDevice = instance.device;

            // check if we are working on an existing session for another device
            if (this.session != null
                && !this.session.device.equals(instanceDevice)) {

                // stop current session
                CrossCallUsbTransport transport = (CrossCallUsbTransport) this.session;
                transport.endpointInfo = null;
                CrossCallUsbTransport.PermissionReceiver receiver = transport.permissionReceiver;
                if (receiver != null) {
                    StringUtils.unregisterSafely(transport.context, receiver);
                    transport.permissionReceiver = null;
                }
                CrossCallUsbTransport.ReadThread reader = transport.readThread;
                if (reader != null) {
                    transport.readThread = null;
                    reader.stopped = true;
                    ThreadWaker.wakeWaitingThread(reader);
                    UsbDeviceConnection connection = reader.connection;
                    if (connection != null) {
                        connection.close();
                        reader.connection = null;
                    }
                }
                // Clearing session lets the block below install the new transport.
                this.session = null;
            }

            // check transport exists
            if (this.session == null) {
                // Stored as session before the endpoint lookup. If that lookup finds nothing, the
                // session stays set with no endpoint and no permission request.
                this.session = instance;

                // reset the new transport
                instance.endpointInfo = null;
                CrossCallUsbTransport.PermissionReceiver receiver = instance.permissionReceiver;
                if (receiver != null) {
                    StringUtils.unregisterSafely(instance.context, receiver);
                    instance.permissionReceiver = null;
                }
                CrossCallUsbTransport.ReadThread reader = instance.readThread;
                if (reader != null) {
                    instance.readThread = null;
                    reader.stopped = true;
                    ThreadWaker.wakeWaitingThread(reader);
                    UsbDeviceConnection connection = reader.connection;
                    if (connection != null) {
                        connection.close();
                        reader.connection = null;
                    }
                }

                // request permission for the endpoint's device
                if ((instance.endpointInfo = CrossCallUsbTransport.findCrossCall(instanceDevice)) != null) {
                    Context transportContext = instance.context;
                    // At most one permission receiver per transport.
                    if (instance.permissionReceiver == null) {
                        StringUtils.registerSystemAction(transportContext, "UsbRsmCrosscallXCommHandler.USB_PERMISSION",
                                instance.permissionReceiver = instance.new PermissionReceiver());
                    }
                    // From Android 12 (S) a PendingIntent must state its mutability. FLAG_MUTABLE
                    // lets the system add the device and permission-granted extras to the
                    // broadcast. Before S, 0 gives the older mutable default.
                    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                    PendingIntent broadcast = PendingIntent.getBroadcast(transportContext, 0,
                            new Intent("UsbRsmCrosscallXCommHandler.USB_PERMISSION")
                                    .setPackage(transportContext.getPackageName()), flags);
                    UsbDevice endpointDevice = instance.endpointInfo.device;
                    // The answer arrives later as a broadcast with the action above, handled by
                    // the PermissionReceiver.
                    instance.manager.requestPermission(endpointDevice, broadcast);
                }
            }

        } else if (this.session != null) {

            // stop current session
            CrossCallUsbTransport transport = (CrossCallUsbTransport) this.session;
            transport.endpointInfo = null;
            CrossCallUsbTransport.PermissionReceiver receiver = transport.permissionReceiver;
            if (receiver != null) {
                StringUtils.unregisterSafely(transport.context, receiver);
                transport.permissionReceiver = null;
            }
            CrossCallUsbTransport.ReadThread reader = transport.readThread;
            if (reader != null) {
                transport.readThread = null;
                reader.stopped = true;
                ThreadWaker.wakeWaitingThread(reader);
                UsbDeviceConnection connection = reader.connection;
                if (connection != null) {
                    connection.close();
                    reader.connection = null;
                }
            }
            this.session = null;
        }
    }

    /**
     * Re-reads the attached devices from the {@link UsbManager}. If the set
     * changed, the session is updated while listeners exist, or closed otherwise.
     */
    public final void scanDevices() {

        // get a temporary device map
        final HashSet<UsbDevice> current = new HashSet<>();
        // Without a UsbManager, current stays empty and every previously attached device counts as
        // removed.
        if (usbManager != null) {

            // get set of current USB device definitions
            final Map<String, UsbDevice> deviceMap = usbManager.getDeviceList();
            if (deviceMap != null) {
                current.addAll(deviceMap.values());
            }
        }

        // see if any changes need to be considered - we must account
        // for both insertions and removals
        final boolean inserted = attachedDevices.addAll(current);
        final boolean changed = attachedDevices.retainAll(current);
        if (inserted || changed) {

            // depending on whether we have listeners or not...
            boolean listening;
            // Only the emptiness check is done under the lock; updateSession runs after it is
            // released.
            synchronized (listeners) {
                listening = !listeners.isEmpty();
            }

            // either update the session or close it when nobody listens
            if (listening) {

                // update session
                updateSession();

            } else if (session != null) {

                // stop current session
                CrossCallUsbTransport transport = (CrossCallUsbTransport) session;
                transport.endpointInfo = null;
                CrossCallUsbTransport.PermissionReceiver receiver = transport.permissionReceiver;
                if (receiver != null) {
                    StringUtils.unregisterSafely(transport.context, receiver);
                    transport.permissionReceiver = null;
                }
                CrossCallUsbTransport.ReadThread reader = transport.readThread;
                if (reader != null) {
                    transport.readThread = null;
                    reader.stopped = true;
                    ThreadWaker.wakeWaitingThread(reader);
                    UsbDeviceConnection connection = reader.connection;
                    if (connection != null) {
                        connection.close();
                        reader.connection = null;
                    }
                }
                session = null;
            }
        }
    }

    /***********************************************************************************************
     * Class inner definitions
     ***********************************************************************************************/

    /**
     * Rescans the attached devices on every attach or detach broadcast.
     */
    public final class AttachReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive (Context context, Intent intent) {
            if (intent != null) {

                // get the intent action
                String action = intent.getAction();
                // Mapped to "" because a switch on a null String throws NullPointerException.
                if (action == null) action = "";

                // switch...
                switch(action) {

                    // attach or detach
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    // Both actions trigger a full rescan instead of reading the device from the
                    // intent.
                    case UsbManager.ACTION_USB_DEVICE_DETACHED: {

                        // device has updated
                        scanDevices();

                    } break;
                }
            }
        }
    }

}
