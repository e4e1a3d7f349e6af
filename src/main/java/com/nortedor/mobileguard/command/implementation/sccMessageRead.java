/*
 * Sends a read receipt (message ID, user ID and read time) taken from sccMessageReadParameters,
 * and completes on any reply without reading it. The fields are written in that fixed order, which
 * sets the layout the receiver reads. Nothing is stored as a result, and a request started by the
 * server with this code goes to protocolError.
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
import java.util.Date;

/**
 * Command 116. Sent by MobileGuardManager.messageRead.
 */
public class sccMessageRead extends ServerConnectionCommandImplementation
{
    private static sccMessageRead m_instance;

    /**
     * Returns the one shared instance, creating it under the class lock on the first call.
     */
    public static synchronized sccMessageRead getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccMessageRead();
        }
        return m_instance;
    }

    private sccMessageRead()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // This cast throws ClassCastException if the parameters object is not an
        // sccMessageReadParameters.
        sccMessageReadParameters p = (sccMessageReadParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.messageID);
        CommandData.writeString(w, p.userID);
        // The read time comes last and uses the shared CommandData date encoding.
        CommandData.writeDate(w, p.readTime);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // The reply's data is ignored and no result is set.
        return true;
    }
}
