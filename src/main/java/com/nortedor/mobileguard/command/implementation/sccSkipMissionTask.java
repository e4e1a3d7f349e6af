/*
 * Sends a request to skip a mission task occurrence. getCommandInfo writes the occurrence ID, the
 * user ID and the skip time from the attached sccSkipMissionTaskParameters, in that order. The
 * server's reply is accepted without reading its data, so no result is set on the command. A
 * request for this command coming from the server is routed to protocolError, and getInstance
 * hands out one lazily created instance.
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
 * Command 317. Sent by MobileGuardManager.skipMissionTask.
 */
public class sccSkipMissionTask extends ServerConnectionCommandImplementation
{
    /**
     * Shared instance, assigned only by getInstance.
     */
    private static sccSkipMissionTask m_instance;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized sccSkipMissionTask getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSkipMissionTask();
        }
        return m_instance;
    }

    private sccSkipMissionTask()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Any parameter object other than sccSkipMissionTaskParameters fails this cast with
        // ClassCastException.
        sccSkipMissionTaskParameters p = (sccSkipMissionTaskParameters) serverConnectionCommand.getParameters();
        // How the strings and the Date are encoded, including how null is handled, is left to
        // CommandData.writeString and writeDate.
        CommandData.writeString(w, p.missionTaskOccurrenceID);
        CommandData.writeString(w, p.userID);
        CommandData.writeDate(w, p.skipTaskTime);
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
        // The reply data is never read, so the command gets no result.
        return true;
    }
}
