/*
 * Listens to a classic Bluetooth serial (SPP) speaker-mic and turns its text messages into key
 * callbacks. start() cancels any running worker and launches a ConnectionThread that loops until
 * cancelled. On each pass the thread creates an RFCOMM socket, switching between the
 * service-record socket and a reflected channel-1 socket after failures. It then connects and
 * blocks reading chunks that parseReceivedBytes maps to PTT_1, PTT_2 and SOS key changes. stop()
 * and cancel share a volatile stop flag and the socket, and closing the socket is what frees a
 * blocked connect or read.
 */
package com.nortedor.shared.bluetooth.rsm;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.nortedor.shared.Tools;
import com.nortedor.shared.bluetooth.BluetoothAwareHelper;
import com.nortedor.shared.bluetooth.BluetoothAwareManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Set;

public class BtRsmAinaPttHandler extends BtRsmHandlerBase {

    public BtRsmAinaPttHandler(final Context context,
                               final BluetoothDevice btDevice, final BluetoothAdapter btAdapter,
                               final BluetoothAwareHelper.BtRsmCallback btRsmCallback) {
        super(context, btDevice, btAdapter, btRsmCallback);
    }

    @Override
    public void start() {

        // Calling stop first keeps at most one worker per handler, because a second start cancels
        // the old thread before replacing it.
        stop();

        m_thread = new ConnectionThread();
        m_thread.start();
    }

    @Override
    public void stop() {

        // m_thread is cleared before cancel runs, and cancel does not wait, so the old thread may
        // still be exiting while a new one starts.
        final ConnectionThread thread = m_thread;
        if (thread != null) {
            m_thread = null;
            thread.cancel();
        }
    }

    /**
     * Returns the first bonded device whose name starts with "APTT" and whose cached UUIDs include
     * BT_UUID_SPP; for example "APTT-01" listing that UUID matches. Returns null when permission
     * is missing, when the set is empty or when nothing matches.
     */
    public static BluetoothDevice getAvailableDevice(final Context context, final Set<BluetoothDevice> bondedDevices) {

        BluetoothDevice btDevice = null;

        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), and getName and
        // getUuids need it there.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                || Tools.Android.Permission.check(context, Manifest.permission.BLUETOOTH_CONNECT)) {

            for (final BluetoothDevice bondedDevice : bondedDevices) {
                if (Tools.Strings.emptyIfNull(bondedDevice.getName()).startsWith("APTT")) {

                    // getUuids returns the cached service list, which can be null when none has
                    // been fetched, so such devices are skipped.
                    final ParcelUuid[] uuids = bondedDevice.getUuids();
                    if (uuids != null) {
                        for (final ParcelUuid uuid : uuids) {
                            if (uuid.getUuid().equals(BluetoothAwareManager.BT_UUID_SPP)) {

                                btDevice = bondedDevice;
                                break;
                            }
                        }
                    }
                }

                // The inner break only leaves the UUID loop, so this check stops the outer loop at
                // the first match.
                if (btDevice != null) {
                    break;
                }
            }
        }
        return btDevice;
    }

    private void parseReceivedBytes(final byte[] bytes) {

        // Tokens are matched only within one chunk. For example, "+PTT=P+PTTE=R" splits into "",
        // "PTT=P" and "PTTE=R". The empty element is skipped, then PTT_1 pressed and SOS released
        // are reported. Unknown tokens match no case and produce no callback.
        final String string = Tools.Strings.fromUTF8(bytes);
        if (!Tools.Strings.isEmpty(string)) {
            // split takes a regular expression, so the plus sign must be escaped.
            final String[] commands = string.split("\\+");
            for (final String command : commands) {
                if (!Tools.Strings.isEmpty(command)) {

                    switch (command) {

                        case "PTT=P":
                            m_btRsmCallback.onKeyChange(BluetoothAwareHelper.BtRsmKey.PTT_1, true);
                            break;

                        case "PTT=R":
                            m_btRsmCallback.onKeyChange(BluetoothAwareHelper.BtRsmKey.PTT_1, false);
                            break;

                        case "PTTE=P":
                            m_btRsmCallback.onKeyChange(BluetoothAwareHelper.BtRsmKey.SOS, true);
                            break;

                        case "PTTE=R":
                            m_btRsmCallback.onKeyChange(BluetoothAwareHelper.BtRsmKey.SOS, false);
                            break;

                        case "PTTS=P":
                            m_btRsmCallback.onKeyChange(BluetoothAwareHelper.BtRsmKey.PTT_2, true);
                            break;

                        case "PTTS=R":
                            m_btRsmCallback.onKeyChange(BluetoothAwareHelper.BtRsmKey.PTT_2, false);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Holds the current worker, or null after stop; only start and stop write it.
     */
    private ConnectionThread m_thread;

    private class ConnectionThread
            extends Thread {

        /**
         * Volatile because cancel reads and closes it from the caller's thread while run uses it.
         */
        private volatile BluetoothSocket m_socket;
        /**
         * Set only by cancel; the loop condition and the sleep guards read it on every pass.
         */
        private volatile boolean m_shouldStop;

        @Override
        public void run() {

            // The original name is put back when run ends.
            final String threadName = getName();
            try {

                setName("BluetoothSppConnectionThread");

            } catch (final SecurityException ignored) {
            }

            // createRfcommSocket(int) is reached by reflection. If the lookup fails this stays
            // null and every attempt uses the service-record socket.
            Method createRfcommSocketInsecure = null;

            try {

                createRfcommSocketInsecure = BluetoothDevice.class.getMethod("createRfcommSocket", int.class);

            } catch (final Exception ignored) {
            }

            InputStream inputStream = null;

            // useSecure starts true, so the first attempt uses the SDP service record. Each failed
            // create or connect flips it: secure fails, then channel 1 is tried, then secure
            // again.
            for (boolean useSecure = true; !m_shouldStop; ) {

                boolean permissionOkay = true;

                // The permission is rechecked on every pass. Without it, no socket is created and
                // the loop sleeps 500 ms and retries instead of ending.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionOkay = Tools.Android.Permission.check(m_context, Manifest.permission.BLUETOOTH_CONNECT);
                }

                if ((m_socket == null) && permissionOkay) {

                    try {

                        if (useSecure || (createRfcommSocketInsecure == null)) {
                            m_socket = m_btDevice.createRfcommSocketToServiceRecord(BluetoothAwareManager.BT_UUID_SPP);

                        } else {

                            try {
                                // Connects to RFCOMM channel 1 directly, without a service-record
                                // lookup.
                                m_socket = (BluetoothSocket) createRfcommSocketInsecure.invoke(m_btDevice, 1);

                            } catch (final Exception ignored) {
                            }
                            // A failed invoke goes back to the service-record socket; a failed
                            // connect flips useSecure below.
                            if (m_socket == null) {
                                useSecure = true;
                            }
                        }

                    } catch (final IOException ignored) {
                        useSecure = !useSecure;
                        m_socket = null;
                        inputStream = null;
                    }

                    // cancel may have run while the socket was being created and found m_socket
                    // still null, so the new socket is closed here.
                    if (m_shouldStop && (m_socket != null)) {
                        try {
                            m_socket.close();
                        } catch (final IOException ignored) {
                        }
                        m_socket = null;
                    }
                }

                // With no socket the loop waits 500 ms and retries; when stopping, it skips the
                // sleep and the loop condition ends the thread.
                if (m_socket == null) {

                    if (!m_shouldStop) {
                        Tools.Threads.sleep(500);
                    }
                    continue;
                }

                // The label lets the connect-failure path leave this block and reach the null
                // inputStream check, which starts the next pass.
                connecting:

                if (!m_socket.isConnected()) {

                    // An active discovery slows connection attempts. On Android 12+
                    // cancelDiscovery needs BLUETOOTH_SCAN, so it is skipped without that
                    // permission.
                    if ((m_btAdapter != null) && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                            || Tools.Android.Permission.check(m_context, Manifest.permission.BLUETOOTH_SCAN))) {

                        m_btAdapter.cancelDiscovery();
                    }

                    try {

                        // connect blocks. If cancel closes the socket meanwhile, connect throws
                        // and the catch clears the socket so that m_shouldStop ends the loop.
                        m_socket.connect();
                        inputStream = m_socket.getInputStream();

                    } catch (final IOException ignored) {

                        useSecure = !useSecure;
                        try {
                            m_socket.close();
                        } catch (final IOException ignored2) {
                        }
                        m_socket = null;
                        inputStream = null;

                        if (!m_shouldStop) {
                            Tools.Threads.sleep(500);
                        }
                        break connecting;
                    }
                }

                // The stream is null after a failed connect, so the read is skipped for this pass.
                if (inputStream == null) {
                    continue;
                }

                try {

                    final byte[] buffer = new byte[256];
                    // The call blocks until data arrives, and bytesRead tells resizeBuffer how
                    // much of the 256-byte buffer to pass on.
                    final int bytesRead = inputStream.read(buffer);
                    parseReceivedBytes(Tools.Buffer.resizeBuffer(buffer, bytesRead));

                } catch (final IOException ignored) {

                    // A read failure, including one caused by cancel, drops the socket. useSecure
                    // is not flipped, so the reconnect starts with the socket kind that last
                    // worked.
                    try {
                        m_socket.close();
                    } catch (final IOException ignored2) {
                    }
                    m_socket = null;
                    inputStream = null;
                }
            }
            try {

                setName(threadName);

            } catch (final SecurityException ignored) {
            }
        }

        /**
         * Sets the flag first so that any wake-up or close it triggers is followed by the loop
         * seeing m_shouldStop. Closing the socket makes a pending connect or read throw.
         */
        private void cancel() {

            m_shouldStop = true;
            Tools.Threads.wakeUp(this);

            final BluetoothSocket bTSocket = m_socket;
            if (bTSocket != null) {
                try { bTSocket.close(); } catch (final IOException ignored) {
                }
            }
        }
    }
}
