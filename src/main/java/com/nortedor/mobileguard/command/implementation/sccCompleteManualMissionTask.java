/*
 * Builds an outgoing request payload from the sccCompleteManualMissionTaskParameters attached to a
 * command: an occurrence ID string, then a date, both written through CommandData helpers. A
 * single lazily created instance is shared through getInstance. A request arriving under this
 * command's code is passed to the context's protocolError. A reply is accepted without its data
 * being read.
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
 * Command 318. Sent by MobileGuardManager.completeManualMissionTask.
 */
public class sccCompleteManualMissionTask extends ServerConnectionCommandImplementation
{
    private static sccCompleteManualMissionTask m_instance;

    /**
     * Synchronized so that concurrent first calls cannot each create an instance; later calls
     * return the same object.
     */
    public static synchronized sccCompleteManualMissionTask getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccCompleteManualMissionTask();
        }
        return m_instance;
    }

    private sccCompleteManualMissionTask()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The command must carry sccCompleteManualMissionTaskParameters. Any other parameter type
        // fails the cast with a ClassCastException.
        sccCompleteManualMissionTaskParameters p = (sccCompleteManualMissionTaskParameters) serverConnectionCommand.getParameters();
        // The occurrence ID goes before the finish time; swapping these writes changes the
        // payload's byte layout.
        CommandData.writeString(w, p.missionTaskOccurrenceID);
        CommandData.writeDate(w, p.finishedTime);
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
