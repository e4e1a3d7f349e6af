/*
 * Keeps an RFCOMM serial connection to one Bluetooth device alive on a background thread and turns
 * the text it receives into commands for a callback. start replaces any running thread with a new
 * ConnectionThread, and stop detaches the current thread and cancels it. The thread loops until
 * cancelled: it creates a socket, switching between the SPP service record and a channel-1 socket
 * obtained by reflection after failures, cancels discovery, connects, and then reads chunks of up
 * to 256 bytes. Each chunk is split on '+' into commands that go to the callback. A failed connect
 * closes the socket and retries after a 500 ms pause.
 */
package com.nortedor.shared.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;

import com.nortedor.shared.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class BluetoothSppConnectionTask {
    private final Context m_context;
    private final BluetoothDevice m_btDevice;
    private final BluetoothAdapter m_btAdapter;
    private final BluetoothAwareHelper.BtSppAinaCallback m_btSppAinaCallback;

    private ConnectionThread m_thread;

    /**
     * The context is used only for permission checks on API 31 and later; the listener receives
     * every parsed command on the connection thread.
     */
    BluetoothSppConnectionTask(Context context, BluetoothDevice btDevice, BluetoothAdapter btAdapter, BluetoothAwareHelper.BtSppAinaCallback listener) {
        m_context = context;
        m_btDevice = btDevice;
        m_btAdapter = btAdapter;
        m_btSppAinaCallback = listener;
    }

    BluetoothDevice getBtDevice() {
        return m_btDevice;
    }

    void start() {
        // Stopping first keeps at most one active thread per task. The old thread is only
        // signalled and not joined, so it may still be finishing while the new one starts.
        stop();
        m_thread = new ConnectionThread();
        m_thread.start();
    }

    void stop() {
        if (m_thread != null) {
            // The field is cleared before cancelling, so a repeated stop does nothing.
            ConnectionThread old = m_thread;
            m_thread = null;
            old.cancel();
        }
    }


    private class ConnectionThread extends Thread {
        /**
         * Volatile because cancel writes the flag and reads the socket from another thread while
         * run uses them.
         */
        private volatile boolean m_shouldStop;
        private volatile BluetoothSocket m_socket;

        @Override
        public void run() {
            // Renaming the thread is best effort; the original name is restored when the loop
            // exits.
            String originalName = getName();
            try {
                setName("BluetoothSppConnectionThread");
            } catch (SecurityException ignore) {}

            Method createRfcommSocketMethod = null;
            try {
                // If the lookup throws, the method stays null and only service-record sockets are
                // created.
                createRfcommSocketMethod = BluetoothDevice.class.getMethod("createRfcommSocket", int.class);
            } catch (Exception ignore) {}

            // after a failed attempt the next socket is created via reflection on channel 1, then back to the service record
            boolean reflectionSocketIsUsed = false;
            InputStream is = null;

            while (!m_shouldStop) {
                boolean permissionsGranted = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionsGranted = Tools.Android.Permission.check(m_context, Manifest.permission.BLUETOOTH_CONNECT);
                }

                // On API 31 and later no socket is created without BLUETOOTH_CONNECT. The loop then
                // sleeps 500 ms and checks again.
                if (m_socket == null && permissionsGranted) {
                    try {
                        if (reflectionSocketIsUsed && createRfcommSocketMethod != null) {
                            try {
                                m_socket = (BluetoothSocket) createRfcommSocketMethod.invoke(m_btDevice, 1);
                            } catch (Exception ignored) {
                            }
                            // When reflection yields no socket, the flag resets so the next pass
                            // uses the service record; the null socket leads to the 500 ms sleep
                            // below.
                            if (m_socket == null) {
                                reflectionSocketIsUsed = false;
                            }
                        } else {
                            m_socket = m_btDevice.createRfcommSocketToServiceRecord(BluetoothAwareManager.BT_UUID_SPP);
                        }
                    } catch (IOException e) {
                        m_socket = null;
                        // Each creation failure switches the socket method for the next attempt.
                        reflectionSocketIsUsed = !reflectionSocketIsUsed;
                        is = null;
                    }
                    // cancel may have run while the socket was being created, before it could see
                    // it; closing it here keeps the new socket from outliving the stop.
                    if (m_shouldStop && m_socket != null) {
                        try {
                            m_socket.close();
                        } catch (IOException ignore) {
                        }
                        m_socket = null;
                    }
                }

                if (m_socket != null) {
                    // Only a fresh socket needs connecting; an already connected one goes straight
                    // to reading.
                    if (!m_socket.isConnected()) {
                        if (m_btAdapter != null) {
                            boolean scanningGranted = true;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                scanningGranted = Tools.Android.Permission.check(m_context, Manifest.permission.BLUETOOTH_SCAN);
                            }

                            // Ongoing discovery slows connecting, so it is cancelled first; this
                            // is skipped when BLUETOOTH_SCAN is not granted on API 31 and later.
                            if (scanningGranted) {
                                m_btAdapter.cancelDiscovery();
                            }
                        }

                        try {
                            m_socket.connect();
                            is = m_socket.getInputStream();
                        } catch (IOException e) {
                            // A connect failure also flips the method, so attempts alternate
                            // between service record and channel 1, each after a 500 ms pause
                            // unless stopping.
                            reflectionSocketIsUsed = !reflectionSocketIsUsed;
                            try {
                                m_socket.close();
                            } catch (IOException ignore) {}
                            m_socket = null;
                            is = null;
                            if (!m_shouldStop) {
                                Tools.Threads.sleep(500);
                            }
                            continue;
                        }
                    }
                } else {
                    if (!m_shouldStop) {
                        Tools.Threads.sleep(500);
                    }
                    continue;
                }

                if (is != null) {
                    try {
                        int msgLength = 256;
                        byte[] buffer = new byte[msgLength];
                        // read blocks until data arrives; cancel unblocks it by closing the
                        // socket, which surfaces as the IOException below.
                        int numReadBytes = is.read(buffer);
                        parseReceivedBytes(Tools.Buffer.resizeBuffer(buffer, numReadBytes));
                    } catch (IOException e) {
                        is = null;
                        try {
                            m_socket.close();
                        } catch (IOException ignore) {
                        }
                        m_socket = null;
                    }
                }
            }

            try {
                setName(originalName);
            } catch (SecurityException ignore) {}
        }

        private void cancel() {
            // Sets the stop flag, wakes the thread from its sleep through Tools.Threads.wakeUp,
            // and closes the socket so a blocking connect or read returns.
            m_shouldStop = true;
            Tools.Threads.wakeUp(this);
            // Read once into a local because run may set the field to null at the same time.
            BluetoothSocket socket = m_socket;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private void parseReceivedBytes(byte[] buffer) {
        String receivedString = Tools.Strings.fromUTF8(buffer);
        if (!Tools.Strings.isEmpty(receivedString)) {
            // Example: the text 'A+B++C' gives the callbacks 'A', 'B' and 'C'; the empty piece
            // between the two separators is skipped.
            String[] commands = receivedString.split("\\+");
            for (String command : commands) {
                if (!Tools.Strings.isEmpty(command)) {
                    m_btSppAinaCallback.onCommand(command);
                }
            }
        }
    }
}
