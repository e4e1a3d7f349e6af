/*
 * Encodes a user identifier and a start date into an outgoing payload, and decodes the single
 * string sent back as the command's result. One lazily created instance is handed out by
 * getInstance. getCommandInfo runs when the command is sent and processReply when its reply
 * arrives, both on that one instance. Neither method keeps per-call state on the instance, so
 * concurrent commands do not interfere. Incoming requests under this code are not accepted.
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
 * Command 263. Sent by MobileGuardManager.startUserActivity.
 */
public class sccStartUserActivity extends ServerConnectionCommandImplementation
{
    private static sccStartUserActivity m_instance;

    /**
     * Synchronized so two threads racing on first use cannot each create an instance.
     */
    public static synchronized sccStartUserActivity getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartUserActivity();
        }
        return m_instance;
    }

    private sccStartUserActivity()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // Fields go out as userID then startTime; reordering these writes changes the wire layout
        // of the payload.
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccStartUserActivityParameters p = (sccStartUserActivityParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.userID);
        CommandData.writeDate(w, p.startTime);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // A request arriving under this code is handed to protocolError, and its outcome is
        // returned unchanged.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // The reply body is one string, stored as the result of the originating command for its
        // caller to pick up.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readString(r));
        return true;
    }
}
