/*
 * Serializes the IDs from the parameters attached to the queued command into a registration
 * request. It then parses the reply into PttChannelPTE objects, each a channel ID with its users,
 * and stores that list as the command's result through setResult. Only the client sends this
 * command; a server request carrying it goes to the protocol-error path.
 */
package com.nortedor.pushtotalk.command.implementation;

import com.nortedor.pushtotalk.dom.PttChannelPTE;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.util.ArrayList;
import java.io.IOException;

/**
 * Push-to-talk command 8: registers the followed channels (a count, then each channel ID). Reply:
 * a count, then each channel's state (ID, then its users).
 */
public class sccRegisterChannelChange extends ServerConnectionCommandImplementation
{
    /**
     * Single instance shared by every caller of getInstance.
     */
    private static sccRegisterChannelChange m_instance;

    public static synchronized sccRegisterChannelChange getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccRegisterChannelChange();
        }
        return m_instance;
    }

    private sccRegisterChannelChange()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // The queued command must carry an sccRegisterChannelChangeParameters; any other parameter
        // type fails this cast.
        sccRegisterChannelChangeParameters p = (sccRegisterChannelChangeParameters) serverConnectionCommand.getParameters();
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // A null collection is sent the same way as an empty one, as a count of 0. For example,
        // three IDs give a count of 3 followed by three strings.
        int count = p.linkedChannels != null ? p.linkedChannels.size() : 0;
        w.putUInt(count);
        // Skipping the loop at 0 also avoids iterating a null collection.
        if (count > 0)
        {
            for (String channelID : p.linkedChannels)
            {
                CommandData.writeString(w, channelID);
            }
        }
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
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // The count sizes the list. Each entry then follows in sequence, an ID and then its user
        // list, so a count of 2 means two such pairs.
        int count = r.pullUInt();
        ArrayList<PttChannelPTE> channels = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
        {
            String channelID = CommandData.readString(r);
            channels.add(new PttChannelPTE(channelID, CommandData.readUsers(r)));
        }
        // The parsed list becomes the command's result; an empty reply count yields an empty list,
        // not null.
        serverConnectionIncomingReply.getConnectionCommand().setResult(channels);
        return true;
    }
}
