/*
 * Reacts to a server reset request by ending the sync task and reporting the request as handled.
 * Unlike the notify commands, it queues no acknowledgement. The client never sends it, so
 * getCommandInfo returns null, and a reply arriving for it goes to the protocol-error path.
 */
package com.nortedor.pushtotalk.command.implementation;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;

/**
 * Push-to-talk command 2. Server request: every following command is invalid and incoming data
 * stops at once, so the connection is torn down (and opened again by the sync task).
 */
public class sccReset extends ServerConnectionCommandImplementation
{
    /**
     * Lazily built single instance, created inside the synchronized getInstance.
     */
    private static sccReset m_instance;

    public static synchronized sccReset getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccReset();
        }
        return m_instance;
    }

    private sccReset()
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
        // The request data is not read, because ending the sync task is the whole response. No
        // empty reply is added to the outgoing queue here.
        serverConnectionContext.terminateSyncTask();
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        return serverConnectionContext.protocolError();
    }
}
