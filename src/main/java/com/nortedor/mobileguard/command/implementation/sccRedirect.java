/*
 * Handles a server request that names another host and port: both are read from the payload,
 * handed to the MobileGuardManager that owns this connection, and an empty reply is queued under
 * the same command code. The new address goes through setRedirectRequest rather than changing the
 * current connection here. The client never sends this command, so any reply under its code is
 * treated as a protocol error.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.mobileguard.MobileGuardManager;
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
 * Command 221. Server request: host and port of the server to use from the next connection on
 * (MobileGuardManager.setRedirectRequest).
 */
public class sccRedirect extends ServerConnectionCommandImplementation
{
    /**
     * Singleton shared by every connection, so processRequest finds the owning manager through the
     * context rather than a field.
     */
    private static sccRedirect m_instance;

    /**
     * Synchronized so concurrent first calls create one instance only.
     */
    public static synchronized sccRedirect getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccRedirect();
        }
        return m_instance;
    }

    private sccRedirect()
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
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingRequest.getData());
        // The host string must come first in the payload and the port integer after it, because
        // the reader consumes fields in sequence.
        String host = r.pullString();
        int port = r.pullInt();
        ((MobileGuardManager) serverConnectionContext.getSettingProvider().getTag()).setRedirectRequest(host, port);
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // An empty reply under the request's command code acknowledges the redirect to the server.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, w.getBuffer()));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // A reply under this server-only code is handled by protocolError, whose value is
        // returned.
        return serverConnectionContext.protocolError();
    }
}
