/*
 * Reads push-to-talk button events from a device over a classic Bluetooth serial (RFCOMM) socket.
 * connect starts a ReaderThread that keeps opening, connecting and reading the socket until it is
 * stopped, retrying every 500 ms after failures. Each chunk it reads goes to processReceived,
 * which splits it into text commands and reports presses and releases to the listener. disconnect
 * marks the thread stopped and closes its socket; the socket field is volatile because both
 * threads use it.
 */
package bluetooth.ptt;

import app.bluetooth.ptt.BluetoothHub;
import app.bluetooth.ptt.PttClient;
import app.util.ByteArrayUtils;
import app.util.StringUtils;
import app.util.ThreadWaker;

import androidx.core.content.ContextCompat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public final class BluetoothSppConnection extends BluetoothConnection {
    /**
     * The current reader; replaced on each connect and set to null by disconnect.
     */
    public ReaderThread readerThread;

    public final class ReaderThread extends Thread {
        public volatile BluetoothSocket socket;
        /**
         * Checked at the top of each loop pass and after sleeps; volatile so the value written by
         * disconnect on another thread is seen here.
         */
        public volatile boolean stopped;

        @Override
        public final void run() {
            // The thread's name is changed for the loop and put back before run returns; a
            // SecurityException leaves the name as it was.
            final String originalName = getName();
            try {
                setName("BluetoothSppConnectionThread");
            } catch (SecurityException ignored) {
            }
            Method method = null;
            try {
                // Looked up once by reflection for the channel-1 fallback; if the lookup fails,
                // method stays null and only the service-record socket is ever tried.
                method = BluetoothDevice.class.getMethod("createRfcommSocket", Integer.TYPE);
            } catch (Exception ignored) {
            }
            InputStream inputStream = null;
            // After a failure the next attempt switches between the service-record socket and channel 1
            boolean useFallback = false;
            while (!this.stopped) {
                // On Android 12 and later no socket is created without BLUETOOTH_CONNECT, so the
                // loop just sleeps and checks again.
                final boolean canConnect = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(BluetoothSppConnection.this.context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
                if (this.socket == null && canConnect) {
                    // The fallback is used only when reflection worked; if invoking it gives no
                    // socket, the flag resets so the next pass goes back to the service-record
                    // socket.
                    if (useFallback && method != null) {
                        try {
                            this.socket = (BluetoothSocket) method.invoke(BluetoothSppConnection.this.device, 1);
                        } catch (Exception ignored) {
                        }
                        if (this.socket == null) {
                            useFallback = false;
                        }
                    } else {
                        try {
                            this.socket = BluetoothSppConnection.this.device.createRfcommSocketToServiceRecord(BluetoothHub.SPP_UUID);
                        } catch (IOException ignored) {
                            // A failure to create the socket flips the method, so attempts
                            // alternate between the service-record socket and channel 1.
                            useFallback = !useFallback;
                            this.socket = null;
                            inputStream = null;
                        }
                    }
                    // If disconnect ran while the socket was being created, it could not see this
                    // new socket, so it is closed here instead of being left open.
                    if (this.stopped && this.socket != null) {
                        try {
                            this.socket.close();
                        } catch (IOException ignoredClose) {
                        }
                        this.socket = null;
                    }
                }
                // With no socket this pass, the loop waits 500 ms and retries, skipping the sleep
                // when it has been stopped so it exits promptly.
                if (this.socket == null) {
                    if (!this.stopped) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    continue;
                }
                if (!this.socket.isConnected()) {
                    // An ongoing discovery is cancelled before connecting; on Android 12 and later
                    // this needs BLUETOOTH_SCAN, and without it the connect goes ahead regardless.
                    if (BluetoothSppConnection.this.adapter != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(BluetoothSppConnection.this.context, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED)) {
                        BluetoothSppConnection.this.adapter.cancelDiscovery();
                    }
                    try {
                        this.socket.connect();
                        inputStream = this.socket.getInputStream();
                    } catch (IOException ignored) {
                        // A failed connect also flips the method for the next attempt, then closes
                        // and drops the socket so a fresh one is created after the delay.
                        useFallback = !useFallback;
                        try {
                            this.socket.close();
                        } catch (IOException ignoredClose) {
                        }
                        this.socket = null;
                        if (!this.stopped) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException ignoredSleep) {
                            }
                        }
                        inputStream = null;
                        continue;
                    }
                }
                // Reading starts only once a successful connect has supplied the stream.
                if (inputStream == null) {
                    continue;
                }
                try {
                    final byte[] buffer = new byte[256];
                    // read blocks until data arrives; when disconnect closes the socket the read
                    // fails, the catch drops the socket, and the loop ends because stopped is set.
                    final int read = inputStream.read(buffer);
                    // Only the bytes actually read are passed on, so a short read of, for example,
                    // 5 bytes hands processReceived a 5-byte array.
                    BluetoothSppConnection.processReceived(BluetoothSppConnection.this, ByteArrayUtils.copyOf(read, buffer));
                } catch (IOException ignored) {
                    try {
                        this.socket.close();
                    } catch (IOException ignoredClose) {
                    }
                    this.socket = null;
                    inputStream = null;
                }
            }
            try {
                setName(originalName);
            } catch (SecurityException ignored) {
            }
        }
    }

    public BluetoothSppConnection(final Context context, final BluetoothDevice bluetoothDevice, final BluetoothAdapter bluetoothAdapter, final PttClient.StateListener stateListener) {
        super(context, bluetoothDevice, bluetoothAdapter, stateListener);
    }

    // Parses "+"-separated button events such as "PTT=P" (pressed) and "PTT=R" (released)
    public static void processReceived(final BluetoothSppConnection bluetoothSppConnection, final byte[] array) {
        final String bytesToString = StringUtils.asText(array);
        if (!StringUtils.isNullOrEmpty(bytesToString)) {
            // The "+" is escaped because split takes a regular expression.
            for (final String s : bytesToString.split("\\+")) {
                if (!StringUtils.isNullOrEmpty(s)) {
                    final PttClient.StateListener listener = bluetoothSppConnection.listener;
                    int command = -1;
                    switch (s) {
                        case "PTTE=P":
                            command = 0;
                            break;
                        case "PTTE=R":
                            command = 1;
                            break;
                        case "PTTS=P":
                            command = 2;
                            break;
                        case "PTTS=R":
                            command = 3;
                            break;
                        case "PTT=P":
                            command = 4;
                            break;
                        case "PTT=R":
                            command = 5;
                            break;
                        default:
                            break;
                    }
                    final PttClient.ButtonType buttonType;
                    switch (command) {
                        case 0:
                            buttonType = PttClient.ButtonType.SOS;
                            break;
                        case 1:
                            // Each release is reported at once, and continue skips the shared
                            // press call below.
                            listener.onButton(PttClient.ButtonType.SOS, false);
                            continue;
                        case 2:
                            buttonType = PttClient.ButtonType.PTT_2;
                            break;
                        case 3:
                            listener.onButton(PttClient.ButtonType.PTT_2, false);
                            continue;
                        case 4:
                            buttonType = PttClient.ButtonType.PTT_1;
                            break;
                        case 5:
                            listener.onButton(PttClient.ButtonType.PTT_1, false);
                            continue;
                        default:
                            continue;
                    }
                    // Reached only for the three press commands, which all share this call.
                    listener.onButton(buttonType, true);
                }
            }
        }
    }

    @Override
    public final void connect() {
        // Any earlier reader is stopped first, so at most one thread is held in readerThread.
        disconnect();
        ReaderThread thread = new ReaderThread();
        this.readerThread = thread;
        thread.start();
    }

    @Override
    public final void disconnect() {
        ReaderThread thread = this.readerThread;
        if (thread != null) {
            // The field is cleared before the thread is stopped and the thread is not joined, so
            // an old reader may still be finishing when a new connect starts another.
            this.readerThread = null;
            thread.stopped = true;
            ThreadWaker.wakeWaitingThread(thread);
            // Closing the socket unblocks a reader that is waiting in connect or read.
            BluetoothSocket bluetoothSocket = thread.socket;
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
