/*
 * Sends a moving post start request. getCommandInfo writes muid, postID and the int
 * checkInDateTime from the attached sccStartMovingPostParameters, in that order. The server's
 * reply is accepted without reading its data, so no result is set on the command. A request for
 * this command coming from the server goes to protocolError, and getInstance hands out one shared
 * instance.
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
 * Command 86. Sent by MobileGuardManager.startMovingPost.
 */
public class sccStartMovingPost extends ServerConnectionCommandImplementation
{
    /**
     * Lazily created shared instance, written only in getInstance.
     */
    private static sccStartMovingPost m_instance;

    /**
     * Synchronized, so concurrent first calls cannot construct two instances.
     */
    public static synchronized sccStartMovingPost getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartMovingPost();
        }
        return m_instance;
    }

    private sccStartMovingPost()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The cast requires sccStartMovingPostParameters; any other parameter type throws
        // ClassCastException.
        sccStartMovingPostParameters p = (sccStartMovingPostParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.muid);
        CommandData.writeString(w, p.postID);
        // The check-in time goes out as a plain int through putInt, after the two strings, and not
        // through CommandData.writeDate.
        w.putInt(p.checkInDateTime);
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
        // The reply data is never read, so the command is left without a result.
        return true;
    }
}
