/*
 * Sends the start of a user's post as two strings and an int time, and accepts any reply without
 * reading it. One lazily created instance serves every send through getInstance. Because
 * getCommandInfo builds a fresh writer per call, the instance holds no state between commands.
 * Requests under this code are passed to protocolError.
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
 * Command 45. Sent by MobileGuardManager.startUserPost.
 */
public class sccStartUserPost extends ServerConnectionCommandImplementation
{
    private static sccStartUserPost m_instance;

    /**
     * Synchronized lazy creation, so only one instance exists even under concurrent first calls.
     */
    public static synchronized sccStartUserPost getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartUserPost();
        }
        return m_instance;
    }

    private sccStartUserPost()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccStartUserPostParameters p = (sccStartUserPostParameters) serverConnectionCommand.getParameters();
        // Layout is postID, muid, then time as a plain int via putInt.
        CommandData.writeString(w, p.postID);
        CommandData.writeString(w, p.muid);
        w.putInt(p.time);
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
        // Success is reported without decoding the body, and no result is stored on the command.
        return true;
    }
}
