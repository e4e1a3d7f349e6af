/*
 * Runs a background loop that sends a small UDP identification packet to the server through the
 * given socket, about once a second, until it is stopped. start() creates and starts the worker
 * thread. stop() sets the volatile stop flag, wakes the thread from its wait and joins it. Between
 * sends the loop waits in 100 ms slices on its own Thread object, so stop() can end a wait early
 * with notify().
 */
package com.nortedor.pushtotalk;

import com.nortedor.shared.Tools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ListenerAcknowledgmentTask implements Runnable {

    private static final int DELAY_THREAD_WAIT = 100;

    private volatile boolean m_stopRequested;
    private volatile Thread m_thread;

    private DatagramSocket m_inputSocket;
    private int m_internalID;
    private int m_channelSendingPort;
    private String m_serverHost;

    @Override
    public void run() {

        // Setting the due time to now makes the first packet go out on the first pass.
        long nextSendDue = System.nanoTime();

        while(!m_stopRequested) {

            long nowTimestamp = System.nanoTime();

            if (nowTimestamp >= nextSendDue) {

                sendIdentificationThruListeningSocket();

                // The next send is one second (10^9 ns) after this pass, not after the previous
                // due time, so a late pass also delays every later send.
                nextSendDue = nowTimestamp + 1000000000L;
            }

            if(m_stopRequested) {
                break;
            }

            // The volatile field is read once so that the null check and the wait use the same
            // object.
            Thread localThread = m_thread;

            if(localThread == null) {
                break;
            }

            synchronized (localThread) {

                try {
                    // Waiting on the Thread object pairs with notify() in stop(). An interrupt is
                    // ignored and the loop re-checks the stop flag.
                    localThread.wait(DELAY_THREAD_WAIT);
                }
                catch(InterruptedException e) {
                }
            }
        }
    }

    // Sends this client's ID to the server through the listening socket.
    private void sendIdentificationThruListeningSocket() {

        Tools.Buffer.Writer bw = new Tools.Buffer.Writer();

        // My protocol version.
        bw.addInt8(1);

        // My ID
        bw.addInt32(m_internalID);

        byte[] bytes = bw.getBuffer();

        // Any IOException, including a failed host lookup, is dropped, and the next attempt comes
        // about a second later.
        try {
            InetAddress inetAddrDst = InetAddress.getByName(m_serverHost);
            DatagramPacket p = new DatagramPacket(bytes, bytes.length, inetAddrDst, m_channelSendingPort);
            m_inputSocket.send(p);
        }
        catch (IOException e) {
        }
    }

    public void start() {

        // Calling start() again while a thread exists does nothing.
        if(m_thread != null) {
            return;
        }

        m_thread = new Thread(this);
        m_stopRequested = false;
        m_thread.start();
    }

    public void stop() {

        if(m_thread == null) {
            return;
        }

        m_stopRequested = true;

        if (m_thread.isAlive()) {
            synchronized (m_thread) {
                m_thread.notify();
            }
        }

        try {
            // join() blocks until run() returns. If the caller is interrupted, the join ends early
            // but the fields are still reset, so start() can be called again.
            m_thread.join();
        }
        catch (InterruptedException e) {
        }

        m_thread = null;
        m_stopRequested = false;
    }

    /**
     * The socket is only used to send here; this class neither opens nor closes it.
     */
    ListenerAcknowledgmentTask(DatagramSocket inputSocket, int internalID, int channelSendingPort, String serverHost) {

        m_inputSocket = inputSocket;
        m_internalID = internalID;
        m_channelSendingPort = channelSendingPort;
        m_serverHost = serverHost;
    }
}
