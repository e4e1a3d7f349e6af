/*
 * Applies a settings string pushed by the server. The request payload is read as one string and
 * handed unparsed to the application manager's setParameters. An empty reply under the same
 * command code then confirms it. The client never starts this command, so getCommandInfo yields
 * null, and a reply arriving for it goes to protocolError.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.Repository;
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
 * Command 25. Server request: settings as "key=value;key=value" for IApplicationManager.setParameters.
 */
public class sccSetParameters extends ServerConnectionCommandImplementation
{
    private static sccSetParameters m_instance;

    /**
     * Lazily creates the single shared instance under the class lock.
     */
    public static synchronized sccSetParameters getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSetParameters();
        }
        return m_instance;
    }

    private sccSetParameters()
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
        // No key/value splitting happens here; the raw string is passed on exactly as read.
        Repository.getApplicationManager().setParameters(r.pullString());
        // This writer stays empty, so the reply carries no data.
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Queued only after setParameters returns; if that call throws, the request gets no reply.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, w.getBuffer()));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // The server never answers this command, because the server sent it.
        return serverConnectionContext.protocolError();
    }
}
