/*
 * Encodes a request carrying a session ID and an interrupt reason, and decodes the server's reply
 * into an update-training-session result. One shared instance comes from getInstance. Its
 * getCommandInfo builds the outgoing bytes from a sccAbandonTrainingSessionParameters object. When
 * the reply arrives, processReply stores the decoded value on the command that was sent. Incoming
 * requests of this type are passed to the connection context's protocolError.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;

/**
 * Command 134. Sent by MobileGuardManager.abandonTrainingSession.
 */
public class sccAbandonTrainingSession extends ServerConnectionCommandImplementation
{
    private static sccAbandonTrainingSession m_instance;

    /**
     * Creates the single instance lazily; the method is synchronized so that two threads making
     * the first call at the same time cannot each build one.
     */
    public static synchronized sccAbandonTrainingSession getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccAbandonTrainingSession();
        }
        return m_instance;
    }

    private sccAbandonTrainingSession()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // The fields go into the buffer as sessionID and then interruptReason, so the reading side
        // has to consume them in that same order.
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Throws ClassCastException if the command was created with any other parameter type.
        sccAbandonTrainingSessionParameters p = (sccAbandonTrainingSessionParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.sessionID);
        w.putInt(p.interruptReason);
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
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // The decoded value, not the request parameters, becomes the result of the command this
        // reply answers.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readUpdateTrainingSessionResult(r));
        return true;
    }
}
