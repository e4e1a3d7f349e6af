/*
 * Holds one queued command: its code, parameters and its state as it moves through sending, reply
 * handling and completion. setSent marks it sent and acceptReplyHeader stores a reply only after
 * that and only when a reply is expected. notifyCompletion records the outcome and calls the
 * completion listener. Start and last-action times are plain values set by callers.
 */
package com.nortedor.shared.connect.protocol.command;

import com.nortedor.shared.connect.protocol.ServerConnectionProtocol;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;

public class ServerConnectionCommand
{
    private short m_commandCode;

    private Object m_parameters;

    /**
     * False until processCommand copies the value from the handler's command info.
     */
    private boolean m_expectReply;

    private boolean m_sent = false;

    private boolean m_complete = false;

    private boolean m_success = false;

    private Object m_result;

    private long m_startTime;

    private long m_lastActionTime;

    private ServerCommandCompletionListener m_completionListener;

    private ServerConnectionIncomingReply m_incomingReply;

    public short getCommandCode() { return m_commandCode; }

    public Object getParameters() { return m_parameters; }

    public boolean getExpectReply() { return m_expectReply; }

    public void setExpectReply(boolean value) { m_expectReply = value; }

    public boolean getComplete() { return m_complete; }

    public boolean getSuccess() { return m_success; }

    public Object getResult() { return m_result; }

    public void setResult(final Object value) { m_result = value; }

    public long getStartTime() { return m_startTime; }

    /**
     * Starting a command also resets its last action time to the same value.
     */
    public void setStartTime(final long value) { m_startTime = m_lastActionTime = value; }

    public long getLastActionTime() { return m_lastActionTime; }


    public void setLastActionTime(final long value)
    {
        m_lastActionTime = value;
    }

    public ServerConnectionCommand(final short commandCode, final Object parameters, final ServerCommandCompletionListener completionListener)
    {
        m_commandCode = commandCode;
        m_parameters = parameters;
        m_completionListener = completionListener;
    }

    public ServerConnectionCommand(final short commandCode, final Object parameters)
    {
        this(commandCode, parameters, null);
    }

    public ServerConnectionCommand(final short commandCode)
    {
        this(commandCode, null);
    }

    public void setSent()
    {
        m_sent = true;
    }

    public void setCompletionListener(final ServerCommandCompletionListener value)
    {
        m_completionListener = value;
    }

    public void notifyCompletion(final boolean aborted)
    {
        // Success is simply the inverse of the aborted flag, for example aborted false gives
        // success true.
        m_success = !aborted;
        m_complete = true;

        if (m_completionListener != null)
        {
            // Listener failures are swallowed so the command stays marked complete regardless of
            // the callback.
            try
            {
                m_completionListener.onCommandComplete();
            } catch (final Throwable ignored)
            {
            }
        }
    }

    public ServerConnectionIncomingReply getIncomingReply()
    {
        return m_incomingReply;
    }

    public boolean acceptReplyHeader(final ServerConnectionProtocol serverConnectionProtocol, final byte[] headerBytes)
    {
        // A header is rejected before the command is sent, when no reply is expected, or when
        // getReply returns null, and then no reply is stored.
        if (m_sent && m_expectReply)
        {
            final ServerConnectionIncomingReply reply = ServerConnectionIncomingReply.getReply(serverConnectionProtocol, headerBytes, this);
            if (reply != null)
            {
                m_incomingReply = reply;
                return true;
            }
        }
        return false;
    }
}
