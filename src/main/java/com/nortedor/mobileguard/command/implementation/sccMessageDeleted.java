/*
 * Sends a deletion notice (message ID, group definition ID and delete time) taken from
 * sccMessageDeletedParameters, and accepts any reply without reading it. The two strings are
 * written first and the date last, and the receiver depends on that order. No result is set, and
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
 * Command 275. Sent by MobileGuardManager.messageDeleted.
 */
public class sccMessageDeleted extends ServerConnectionCommandImplementation
{
    private static sccMessageDeleted m_instance;

    /**
     * Lazily builds the shared instance; the synchronized method keeps it to one object even when
     * first calls race.
     */
    public static synchronized sccMessageDeleted getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccMessageDeleted();
        }
        return m_instance;
    }

    private sccMessageDeleted()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameters must be an sccMessageDeletedParameters, or this cast throws
        // ClassCastException before anything is written.
        sccMessageDeletedParameters p = (sccMessageDeletedParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.messageID);
        // The group definition ID comes second, where sccMessageRead writes a user ID. The two
        // commands share a shape but not their meaning.
        CommandData.writeString(w, p.groupDefinitionID);
        CommandData.writeDate(w, p.deleteTime);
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
        // Completion is the only outcome of a reply: the data is skipped and no result is stored.
        return true;
    }
}
