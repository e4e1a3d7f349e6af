/*
 * Sends one user ID together with a list of user training IDs and an acknowledgment date, and
 * reads nothing from the reply. A single lazily created instance from getInstance serializes a
 * sccAcknowledgeUserTrainingsParameters object in getCommandInfo. processReply reports success for
 * any reply, and processRequest sends incoming requests of this type to the context's
 * protocolError.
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
import java.util.List;

/**
 * Command 320. Sent by MobileGuardManager.acknowledgeUserTrainings.
 */
public class sccAcknowledgeUserTrainings extends ServerConnectionCommandImplementation
{
    private static sccAcknowledgeUserTrainings m_instance;

    /**
     * Only one instance exists, because the lock covers the null check and the creation together.
     */
    public static synchronized sccAcknowledgeUserTrainings getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccAcknowledgeUserTrainings();
        }
        return m_instance;
    }

    private sccAcknowledgeUserTrainings()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccAcknowledgeUserTrainingsParameters p = (sccAcknowledgeUserTrainingsParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.userID);
        // The whole ID list goes into the same buffer between the user ID and the date, through
        // CommandData.writeList_String.
        CommandData.writeList_String(w, p.userTrainingIDs);
        CommandData.writeDate(w, p.acknowledgeDate);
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
        // The reply body is ignored and no result is set on the command here.
        return true;
    }
}
