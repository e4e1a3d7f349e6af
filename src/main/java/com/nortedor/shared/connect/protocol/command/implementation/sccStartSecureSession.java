/*
 * Builds the outgoing secure-session handshake from the connection's SecureSessionState and passes
 * the server's reply back into that same state. getInstance hands out one shared instance, created
 * on first use under the class lock, and the handler holds no per-connection fields. Every piece
 * of connection data comes in through the context argument, so the shared instance serves any
 * connection. A handshake request that arrives from the server is not answered; it goes to the
 * context's protocol error handling instead.
 */
package com.nortedor.shared.connect.protocol.command.implementation;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;

import java.io.IOException;

/**
 * The secure session handshake, under the code the setting provider gives
 * (getStartSecureSessionCommandCode). The request is SecureSessionState.getHandshakeCommandData;
 * the reply is an int8 status followed by the data SecureSessionState.processHandshakeReply reads.
 */
public class sccStartSecureSession extends ServerConnectionCommandImplementation
{
    private static sccStartSecureSession m_instance;

    public static synchronized sccStartSecureSession getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartSecureSession();
        }
        return m_instance;
    }

    private sccStartSecureSession()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // The handshake bytes are asked of the secure session state each time the command info is
        // built.
        return new ServerConnectionCommandInfo(serverConnectionContext.getSecureSessionState().getHandshakeCommandData(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        byte[] data = serverConnectionIncomingReply.getData();
        // peekInt8 reads the first byte without consuming it, so removeBuffer(data, 1) strips it
        // separately. For example, a 5-byte reply gives the status from byte 0 and a 4-byte
        // payload.
        int status = new Tools.Buffer.Reader(data).peekInt8();
        serverConnectionContext.getSecureSessionState().processHandshakeReply(status, Tools.Buffer.removeBuffer(data, 1));
        // The status is not checked here; processHandshakeReply receives it together with the rest
        // of the reply.
        return true;
    }
}
