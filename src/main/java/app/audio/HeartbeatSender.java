/*
 * Runs a loop on its own thread that sends a 5-byte UDP datagram about once per second until
 * stopRequested is set or thread is cleared. The owner fills in the fields before starting the
 * thread. PushToTalkController.stopHeartbeat sets the flag, notifies the thread's monitor to cut
 * the 100 ms wait short, and then joins the thread.
 */
package app.audio;

import app.util.ByteArrayUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Periodically sends a heartbeat packet (\x01 + 4-byte session id) to the configured host/port
 * on a separate thread.
 */
public final class HeartbeatSender implements Runnable {

    public String host;
    public int port;
    public int sessionId;
    public DatagramSocket socket;
    public volatile boolean stopRequested;
    public volatile Thread thread;

    @Override
    public final void run() {
        long nextSend = System.nanoTime();
        while (!this.stopRequested) {
            long now = System.nanoTime();
            if (now >= nextSend) {
                // Schedules from the actual send time, so a late wakeup shifts later sends instead
                // of causing a burst of catch-up sends.
                nextSend = now + 1000000000L; // 1s
                ByteArrayUtils.ByteWriter.BufferedByteStream stream = new ByteArrayUtils.ByteWriter.BufferedByteStream();
                stream.write(1);
                byte[] intBytes = new byte[4];
                int id = this.sessionId;
                // Big-endian order: an id of 0x01020304 is sent as 01 02 03 04 after the leading
                // 1.
                intBytes[3] = (byte) (id & 0xFF);
                intBytes[2] = (byte) (id >> 8 & 0xFF);
                intBytes[1] = (byte) (id >> 16 & 0xFF);
                intBytes[0] = (byte) (id >> 24 & 0xFF);
                stream.write(intBytes, 0, 4);
                byte[] bytes = stream.toByteArray();
                try {
                    // The host is resolved again on every send; lookup and send failures are both
                    // dropped, and the send is retried a second later.
                    InetAddress address = InetAddress.getByName(this.host);
                    DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, this.port);
                    this.socket.send(packet);
                } catch (IOException e) {
                    // ignore send errors
                }
            }
            if (this.stopRequested) {
                break;
            }
            Thread t = this.thread;
            if (t == null) {
                break;
            }
            synchronized (t) {
                try {
                    // Waits on the Thread object itself, which is the monitor that stopHeartbeat
                    // notifies.
                    t.wait(100L);
                } catch (InterruptedException e) {
                    // interrupted, keep looping
                }
            }
        }
    }
}
