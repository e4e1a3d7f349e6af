/*
 * Reference-counts helpers around one shared UsbAwareState: the first acquire builds and
 * initializes it, and releasing the last helper terminates and drops it. The helper list also
 * serves as the lock, so setup and teardown never interleave.
 */
package com.nortedor.shared.usb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class UsbAwareManager {
    private static UsbAwareState m_usbAwareState;

    private static final List<UsbAwareHelper> m_usbAwareHelpers = new ArrayList<>();

    /**
     * A null context returns null and leaves the count unchanged; otherwise the state exists
     * before the new helper captures it.
     */
    public static UsbAwareHelper acquireUsbAwareHelper(Context context) {
        UsbAwareHelper usbAwareHelper = null;

        if (context != null) {
            synchronized (m_usbAwareHelpers) {
                if (m_usbAwareHelpers.isEmpty()) {
                    initializeManagerState(context);
                }

                usbAwareHelper = new UsbAwareHelper(m_usbAwareState);
                m_usbAwareHelpers.add(usbAwareHelper);
            }
        }

        return usbAwareHelper;
    }

    public static void releaseUsbAwareHelper(UsbAwareHelper usbAwareHelper) {
        if (usbAwareHelper != null) {
            synchronized (m_usbAwareHelpers) {
                // remove returns false for a helper already released or never acquired, so a
                // double release cannot terminate state that other helpers still use.
                if (m_usbAwareHelpers.remove(usbAwareHelper) && m_usbAwareHelpers.isEmpty()) {
                    finalizeManagerState();
                }
            }
        }
    }

    private static void initializeManagerState(Context context) {
        m_usbAwareState = new UsbAwareState(context.getApplicationContext());
        m_usbAwareState.initialize();
    }

    private static void finalizeManagerState() {
        m_usbAwareState.terminate();
        m_usbAwareState = null;
    }

    private UsbAwareManager() {
        // Static class.
    }
}
