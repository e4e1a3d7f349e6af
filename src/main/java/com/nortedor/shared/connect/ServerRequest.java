/*
 * Queues one server command and either returns at once or blocks until the command completes or a
 * timeout passes. When the caller waits, execute starts a helper thread running run and joins it.
 * onCommandComplete wakes that thread through this object's monitor, and m_timeout records whether
 * the wait gave up first.
 */
package com.nortedor.shared.connect;

import com.nortedor.shared.connect.protocol.command.ServerCommandCompletionListener;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;

public class ServerRequest implements Runnable, ServerCommandCompletionListener {

    private static final long DEFAULT_REQUEST_TIMEOUT = 60000;
    private short m_commandCode;
    private Object m_parameters;
    private long m_requestTimeout = DEFAULT_REQUEST_TIMEOUT;
    private Thread m_thread;
    private ServerConnectionCommand m_connectionCommand;
    /**
     * Set when the wait ends with the command still incomplete; later completion callbacks are
     * then ignored.
     */
    private boolean m_timeout = false;

    public ServerRequest(short commandCode)
    {
        this(commandCode, null);
    }

    public ServerRequest(short commandCode, Object parameters)
    {
        m_commandCode = commandCode;
        m_parameters = parameters;
    }

    public void run()
    {
        synchronized(this) {
            try {
                if (!m_connectionCommand.getComplete()) {
                    // onCommandComplete's notify ends this wait early; with the default of 60000
                    // ms it otherwise ends after one minute.
                    wait(m_requestTimeout);
                }
                if (!m_connectionCommand.getComplete()) {
                    m_timeout = true;
                }
            } catch (InterruptedException e) { }
        }
    }

    @Override
    public void onCommandComplete()
    {
        if (m_timeout) {
            return;
        }

        // Only notifies while a waiting thread exists and is running.
        if (m_thread!= null &&
                m_thread.isAlive()) {
            synchronized(this) {
                notify();
            }
        }
    }

    public ServerConnectionCommand execute(ServerSyncTask task,
                                           boolean detached)
    {
        return execute(task, detached, DEFAULT_REQUEST_TIMEOUT);
    }

    public ServerConnectionCommand execute(ServerSyncTask task,
                                           boolean detached,
                                           long timeout)
    {
        // A detached command gets no completion listener, so nothing waits on it.
        m_connectionCommand = new ServerConnectionCommand(m_commandCode, m_parameters, detached ? null : this);

        if (task == null ||
            !task.appendServerCommand(m_connectionCommand)) {
            // With no task, or when the task refuses the command, it is completed as cancelled and
            // returned at once.
            m_connectionCommand.notifyCompletion(true);
            return m_connectionCommand;
        }

        if (!detached) {
            // A zero or negative timeout falls back to 60000 ms.
            m_requestTimeout = (timeout <= 0) ? DEFAULT_REQUEST_TIMEOUT : timeout;

            m_thread = new Thread(this);
            m_thread.start();

            try {
                m_thread.join();
            } catch (InterruptedException e) {
                // Stop the waiter and treat the unfinished command as timed out.
                m_thread.interrupt();
                if (!m_connectionCommand.getComplete()) {
                    m_timeout = true;
                }
                // Restores the caller's interrupt flag, which was cleared when the exception was
                // thrown.
                Thread.currentThread().interrupt();
            }

            m_thread = null;
        }
        return m_connectionCommand;
    }
}
