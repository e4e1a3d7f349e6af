/*
 * Sends a mission start request. getCommandInfo writes the mission occurrence ID and then the
 * start time from the attached sccStartMissionParameters. The reply is accepted without reading
 * its data, so no result is stored on the command. A request for this command coming from the
 * server is passed to protocolError, and getInstance serves a single lazily created instance.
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
 * Command 315. Sent by MobileGuardManager.startMission.
 */
public class sccStartMission extends ServerConnectionCommandImplementation
{
    /**
     * Shared instance, assigned only by getInstance.
     */
    private static sccStartMission m_instance;

    /**
     * Synchronized, so two threads making the first call get the same instance.
     */
    public static synchronized sccStartMission getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartMission();
        }
        return m_instance;
    }

    private sccStartMission()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The cast requires sccStartMissionParameters; any other parameter type throws
        // ClassCastException.
        sccStartMissionParameters p = (sccStartMissionParameters) serverConnectionCommand.getParameters();
        // The string comes before the date. How each is encoded, and how null is handled, is left
        // to CommandData.writeString and writeDate.
        CommandData.writeString(w, p.missionOccurrenceID);
        CommandData.writeDate(w, p.startTime);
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
        // The reply body is ignored, so the command gets no result.
        return true;
    }
}
