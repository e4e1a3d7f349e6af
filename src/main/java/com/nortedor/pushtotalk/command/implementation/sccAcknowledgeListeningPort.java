/*
 * Handles a request the server sends once it knows the listening port. It tells the push-to-talk
 * connection manager and queues an empty reply. One shared instance is created lazily under the
 * class lock. The client never sends this command, so getCommandInfo builds no request, and any
 * reply that arrives is a protocol error.
 */
package com.nortedor.pushtotalk.command.implementation;

import com.nortedor.pushtotalk.PushToTalkConnectionManager;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import java.io.IOException;

/**
 * Push-to-talk command 6. Server request with no data: the server has heard the client's UDP
 * hello, so the listening port is known. Answered with an empty reply.
 */
public class sccAcknowledgeListeningPort extends ServerConnectionCommandImplementation
{
    private static sccAcknowledgeListeningPort m_instance;

    public static synchronized sccAcknowledgeListeningPort getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccAcknowledgeListeningPort();
        }
        return m_instance;
    }

    private sccAcknowledgeListeningPort()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // Sent by the server only.
        return null;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // The connection manager is kept as the tag of the context's setting provider. The cast
        // relies on this connection having been set up for push-to-talk.
        PushToTalkConnectionManager manager = (PushToTalkConnectionManager) serverConnectionContext.getSettingProvider().getTag();
        manager.acknowledgeListeningPort();
        // The reply reuses the request's command code so the server can match it, and its body is
        // empty.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, new byte[0]));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // A reply can only answer a request the client sent, which never happens for this command.
        return serverConnectionContext.protocolError();
    }
}
