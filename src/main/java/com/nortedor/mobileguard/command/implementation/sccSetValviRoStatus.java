/*
 * Acknowledges a server-initiated request without reading its payload. processRequest queues an
 * outgoing message under the same command code with an empty body and reports success.
 * getCommandInfo builds no request of its own, an incoming reply is handed to the context's
 * protocolError, and getInstance serves one lazily built instance.
 */
package com.nortedor.mobileguard.command.implementation;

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
 * Command 67. Server request: lone-worker status; nothing on the device keeps it, so it is only acknowledged.
 */
public class sccSetValviRoStatus extends ServerConnectionCommandImplementation
{
    /**
     * Shared instance, assigned on the first getInstance call.
     */
    private static sccSetValviRoStatus m_instance;

    /**
     * Synchronized, so racing first calls still end up with the same single instance.
     */
    public static synchronized sccSetValviRoStatus getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSetValviRoStatus();
        }
        return m_instance;
    }

    private sccSetValviRoStatus()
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
        // The request data is never read. The fresh writer stays empty, so the answer carries no
        // payload.
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, w.getBuffer()));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // A reply has no outgoing request to match here, so the result of the context's
        // protocolError is returned.
        return serverConnectionContext.protocolError();
    }
}
