/*
 * Builds an outgoing payload from sccEndTrainingSessionParameters: a session ID string followed by
 * an int result. One instance is shared through getInstance. Requests arriving under this code go
 * to protocolError, and replies are accepted without being read.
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

/**
 * Command 135. Sent by MobileGuardManager.endTrainingSession.
 */
public class sccEndTrainingSession extends ServerConnectionCommandImplementation
{
    private static sccEndTrainingSession m_instance;

    /**
     * Synchronized lazy creation gives one instance even when first calls race.
     */
    public static synchronized sccEndTrainingSession getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccEndTrainingSession();
        }
        return m_instance;
    }

    private sccEndTrainingSession()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Another parameter type fails this cast; a null object fails on the first field read.
        sccEndTrainingSessionParameters p = (sccEndTrainingSessionParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.sessionID);
        // The result is written raw with putInt right after the ID string; reordering these writes
        // changes the payload layout.
        w.putInt(p.result);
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
        // Returns true for every reply; its data is ignored.
        return true;
    }
}
