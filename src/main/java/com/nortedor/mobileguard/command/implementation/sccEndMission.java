/*
 * Builds an outgoing payload from sccEndMissionParameters: the occurrence ID, the user ID and a
 * date, in that order. One instance is shared through getInstance. An incoming request under this
 * code is reported through protocolError, and replies are accepted without being read.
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
 * Command 316. Sent by MobileGuardManager.endMission.
 */
public class sccEndMission extends ServerConnectionCommandImplementation
{
    private static sccEndMission m_instance;

    /**
     * Synchronized lazy creation yields a single instance even when first calls race.
     */
    public static synchronized sccEndMission getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccEndMission();
        }
        return m_instance;
    }

    private sccEndMission()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Parameters of another type fail this cast; a null object fails on the first field read.
        sccEndMissionParameters p = (sccEndMissionParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.missionOccurrenceID);
        CommandData.writeString(w, p.userID);
        // The date is written last through CommandData.writeDate, after both strings; moving it
        // changes the payload layout.
        CommandData.writeDate(w, p.endTime);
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
        // Returns true for every reply without reading its data.
        return true;
    }
}
