/*
 * Catch-all handler for command codes that have no implementation. It yields no command info. An
 * incoming request under such a code goes to the context's protocol error handling, and so does an
 * incoming reply. One shared instance is created on first use inside the synchronized getInstance.
 */
package com.nortedor.shared.connect.protocol.command.implementation;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;

import java.io.IOException;

/**
 * Stands for every code the protocol has no implementation for: such a command is not sent, and
 * such a message from the server is a protocol error.
 */
public class sccUnknown extends ServerConnectionCommandImplementation
{
    private static sccUnknown m_instance;

    public static synchronized sccUnknown getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccUnknown();
        }
        return m_instance;
    }

    private sccUnknown()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // Unlike the other command handlers, this one returns null here, so callers of
        // getCommandInfo must be ready for null.
        return null;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // Both directions return whatever protocolError returns, so the caller sees the same
        // result for a request as for a reply.
        return serverConnectionContext.protocolError();
    }
}
