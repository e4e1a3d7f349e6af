/*
 * Sends a star change (message ID, group definition ID, starred flag and time) taken from
 * sccMessageStarredParameters, and completes on any reply without reading it. The layout matches
 * the deletion notice except for one extra flag byte placed before the date. No result is set, and
 * server-sent requests with this code go to protocolError.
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
 * Command 276. Sent by MobileGuardManager.messageStarred.
 */
public class sccMessageStarred extends ServerConnectionCommandImplementation
{
    private static sccMessageStarred m_instance;

    /**
     * Lazily creates the shared instance; the method is synchronized so only one instance is ever
     * built.
     */
    public static synchronized sccMessageStarred getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccMessageStarred();
        }
        return m_instance;
    }

    private sccMessageStarred()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameters must be an sccMessageStarredParameters; any other type throws
        // ClassCastException before anything is written.
        sccMessageStarredParameters p = (sccMessageStarredParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.messageID);
        CommandData.writeString(w, p.groupDefinitionID);
        // The boolean is written as a single byte between the group ID and the time: 1 when
        // starred and 0 when not, so unstarring sends 0 in that position.
        w.addInt8(p.starred ? 1 : 0);
        CommandData.writeDate(w, p.starredTime);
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
        // The reply is accepted without reading its data, and no result is set on the command.
        return true;
    }
}
