package usb;

import app.util.StringUtils;

import android.content.Context;

import java.util.ArrayList;

/**
 * Static, process-wide registry that creates one {@link UsbDeviceMonitor}
 * when the first subscription is made and releases it once the
 * <em>last</em> subscription unsubscribes.
 */
public final class UsbMonitorRegistry {

    /**
     * The active subscriptions; also guards all state.
     */
    public static final ArrayList<UsbSubscription> subscriptions = new ArrayList<>();

    /**
     * The single process-wide device monitor, or null while nobody is subscribed.
     */
    public static UsbDeviceMonitor monitor;

    /**
     * Subscribe with {@code context}. If this is the process's first active
     * subscription, the monitor is started.
     * @param context to subscribe with.
     * @return the new subscription, or null if {@code context} is null.
     */
    public static UsbSubscription subscribe(final Context context) {

        // check
        UsbSubscription instance;
        // A null context returns null and neither creates a monitor nor adds a subscription.
        if (context != null) {

            // protect
            synchronized (subscriptions) {

                // get number of currently active subscriptions
                if (subscriptions.isEmpty()) {

                    // cold start
                    startMonitor(context);
                }

                // create subscription
                instance = new UsbSubscription(monitor);

                // push
                subscriptions.add(instance);
            }
        } else {
            instance = null;
        }

        // return
        return instance;
    }

    /**
     * Creates the monitor, registers its attach/detach receiver and scans the
     * currently attached devices.
     * @param context to create the monitor with.
     */
    public static void startMonitor(final Context context) {

        // create
        UsbDeviceMonitor instance = new UsbDeviceMonitor(context.getApplicationContext());
        // Published before the receivers are registered and the first scan runs.
        monitor = instance;

        // listen for attach/detach
        if (instance.attachReceiver == null) {
            UsbDeviceMonitor.AttachReceiver receiver = instance.attachReceiver = instance.new AttachReceiver();
            Context monitorContext = instance.context;
            StringUtils.registerSystemAction(monitorContext, "android.hardware.usb.action.USB_DEVICE_ATTACHED", receiver);
            // One receiver handles both actions.
            StringUtils.registerSystemAction(monitorContext, "android.hardware.usb.action.USB_DEVICE_DETACHED", instance.attachReceiver);
        }

        // activate
        instance.scanDevices();
    }

    /**
     * Removes a subscription; after the last one the monitor's receiver is
     * unregistered and the monitor is released.
     * @param instance to remove.
     */
    public static void unsubscribe(final UsbSubscription instance) {

        // check
        if (instance != null) {

            // protect
            synchronized(subscriptions) {

                // normal operation
                if (subscriptions.remove(instance)
                    && subscriptions.isEmpty()) {

                    // stop monitoring
                    UsbDeviceMonitor current = monitor;
                    // Only the attach receiver is unregistered here. The session is closed by
                    // removeListener when its last listener goes.
                    UsbDeviceMonitor.AttachReceiver receiver = current.attachReceiver;
                    if (receiver != null) {
                        StringUtils.unregisterSafely(current.context, receiver);
                        current.attachReceiver = null;
                    }

                    // release the reference
                    monitor = null;
                }
            }
        }
    }
}
