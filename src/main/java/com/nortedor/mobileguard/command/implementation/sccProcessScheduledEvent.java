/*
 * Client-sent command that serializes a scheduled-event acknowledgement taken from a
 * sccProcessScheduledEventParameters object: two identifiers and a time. getCommandInfo builds the
 * outgoing payload, the server's reply is accepted without its data being read, and a request
 * arriving from the server under this code is treated as a protocol error.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;
import java.util.Date;

/**
 * Command 118. Sent by MobileGuardManager.processScheduledEvent.
 */
public class sccProcessScheduledEvent extends ServerConnectionCommandImplementation
{
    /**
     * Single instance shared by all connections, built lazily by getInstance.
     */
    private static sccProcessScheduledEvent m_instance;

    /**
     * Synchronized so that the first-time null check and creation happen once even when threads
     * race.
     */
    public static synchronized sccProcessScheduledEvent getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccProcessScheduledEvent();
        }
        return m_instance;
    }

    private sccProcessScheduledEvent()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The command's parameters must be a sccProcessScheduledEventParameters; anything else
        // makes this cast throw ClassCastException.
        sccProcessScheduledEventParameters p = (sccProcessScheduledEventParameters) serverConnectionCommand.getParameters();
        // Fields are written as eventID, scheduledEventID, then acknowledgeTime; the server reads
        // them positionally, so changing this order or inserting a field corrupts every later
        // value.
        CommandData.writeString(w, p.eventID);
        CommandData.writeString(w, p.scheduledEventID);
        CommandData.writeDate(w, p.acknowledgeTime);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // The reply's payload is not read and this method sets no result on the command; it just
        // reports the reply as handled.
        return true;
    }
}
