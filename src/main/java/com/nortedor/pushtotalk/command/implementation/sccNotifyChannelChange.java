/*
 * Decodes a server push that lists channel membership changes and hands the whole batch to the
 * channel states holder in one call. It then queues an empty reply under the incoming command
 * code. The client never sends this command: getCommandInfo returns null, and a reply arriving for
 * it goes to the protocol-error path.
 */
package com.nortedor.pushtotalk.command.implementation;

import com.nortedor.pushtotalk.PushToTalkConnectionManager;
import com.nortedor.pushtotalk.dom.PttChannelChangePTE;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import java.util.ArrayList;
import java.io.IOException;

/**
 * Push-to-talk command 9. Server request: a count, then each change (channel ID, leaving users,
 * joining users), applied to the followed channel states. Answered with an empty reply.
 */
public class sccNotifyChannelChange extends ServerConnectionCommandImplementation
{
    /**
     * Single shared instance, created lazily under the class lock in getInstance.
     */
    private static sccNotifyChannelChange m_instance;

    public static synchronized sccNotifyChannelChange getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccNotifyChannelChange();
        }
        return m_instance;
    }

    private sccNotifyChannelChange()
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
        // The count comes first and sizes the list. A count of 0 gives an empty list that is still
        // passed on and still acknowledged.
        int count = r.pullUInt();
        ArrayList<PttChannelChangePTE> changes = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
        {
            String channelID = CommandData.readString(r);
            // Java evaluates arguments left to right, so the first readUsers call reads the
            // leaving users and the second reads the joining users, matching the wire order.
            // Swapping the two calls would swap the lists.
            changes.add(new PttChannelChangePTE(channelID, CommandData.readUsers(r), CommandData.readUsers(r)));
        }
        PushToTalkConnectionManager manager = (PushToTalkConnectionManager) serverConnectionContext.getSettingProvider().getTag();
        // The changes are applied only after the whole request has been parsed. An exception while
        // reading any entry stops the method before this call, so the channel states are never
        // updated from half a batch.
        manager.getPttManager().getChannelStatesHolder().notifyChannelChanges(changes);
        // The acknowledgement reuses the request's command code, carries no data, and is queued
        // only after the states are updated.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, new byte[0]));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        return serverConnectionContext.protocolError();
    }
}
