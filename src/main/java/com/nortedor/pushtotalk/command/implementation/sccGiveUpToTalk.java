/*
 * Sends the client's release of the talk channel as an empty request. One shared instance is
 * created lazily under the class lock. Neither a request from the server nor a reply to this
 * command is expected, so both count as protocol errors.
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
 * Push-to-talk command 5: gives the channel lock back. No data and no reply.
 */
public class sccGiveUpToTalk extends ServerConnectionCommandImplementation
{
    private static sccGiveUpToTalk m_instance;

    public static synchronized sccGiveUpToTalk getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGiveUpToTalk();
        }
        return m_instance;
    }

    private sccGiveUpToTalk()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // The request carries no data, so its body is a zero-length array.
        return new ServerConnectionCommandInfo(new byte[0], false);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // The server never sends this command, so a request for it breaks the protocol.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // No reply is expected, so one arriving is also a protocol error.
        return serverConnectionContext.protocolError();
    }
}
