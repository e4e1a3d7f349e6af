/*
 * Sends an empty keep-alive and treats any reply as success, so the exchange only proves that the
 * server still answers. The class acts only as a client-sent command: a keep-alive arriving as a
 * server request goes to the context's protocol-error path. Callers share one instance obtained
 * through getInstance.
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
 * Push-to-talk command 1: sent when the keep-alive delay set by identify runs out. No data either
 * way; the reply only shows the link is alive.
 */
public class sccKeepAlive extends ServerConnectionCommandImplementation
{
    /**
     * Created on the first getInstance call; the method is synchronized, so two threads racing on
     * that first call still end up sharing one object.
     */
    private static sccKeepAlive m_instance;

    public static synchronized sccKeepAlive getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccKeepAlive();
        }
        return m_instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the command.
     */
    private sccKeepAlive()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // The command code alone carries the meaning, so the payload is an empty array.
        return new ServerConnectionCommandInfo(new byte[0], true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // The reply data is never read; its arrival is the whole result.
        return true;
    }
}
