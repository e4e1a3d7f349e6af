/*
 * Handles a server request to close the connection and stay off for a number of seconds given in
 * the payload. The sync task is ended through the context, and the context records the moment from
 * which connecting may resume. Unlike the other server requests here, no reply is queued. A reply
 * under this code is passed to the context's protocolError.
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

/**
 * Command 3. Server request: close the connection and stay off for the given number of seconds.
 */
public class sccReset extends ServerConnectionCommandImplementation
{
    /**
     * Singleton shared by all connections.
     */
    private static sccReset m_instance;

    /**
     * Synchronized so that simultaneous first calls create only one instance.
     */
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
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingRequest.getData());
        // The delay is a count of seconds, read as the payload's only integer.
        int delay = r.pullInt();
        // The sync task is ended before the resume time is recorded.
        serverConnectionContext.terminateSyncTask();
        // Multiplying by 1000L makes the product a long, so large delays do not overflow int; for
        // example a delay of 30 at current time T gives T + 30000 milliseconds.
        serverConnectionContext.setPosixResetRequest(System.currentTimeMillis() + delay * 1000L);
        // true is returned without queuing any reply.
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // This code is started only by the server, so a reply under it goes to protocolError,
        // whose value is returned.
        return serverConnectionContext.protocolError();
    }
}
