/*
 * Sends the start of a training for a user as three strings and an int start time, and accepts any
 * reply without reading it. getInstance returns one lazily created instance. Each getCommandInfo
 * call builds its own writer, so no payload state lives on the instance. A request arriving under
 * this code is handed to protocolError.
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
 * Command 205. Sent by MobileGuardManager.startUserTraining.
 */
public class sccStartUserTraining extends ServerConnectionCommandImplementation
{
    private static sccStartUserTraining m_instance;

    /**
     * Synchronized so the null check and the creation happen as one step across threads.
     */
    public static synchronized sccStartUserTraining getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartUserTraining();
        }
        return m_instance;
    }

    private sccStartUserTraining()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccStartUserTrainingParameters p = (sccStartUserTrainingParameters) serverConnectionCommand.getParameters();
        // Layout is trainingId, muid and externalReference as strings, then startTime as a raw int
        // written with putInt directly rather than through CommandData.
        CommandData.writeString(w, p.trainingId);
        CommandData.writeString(w, p.muid);
        CommandData.writeString(w, p.externalReference);
        w.putInt(p.startTime);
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
        // No result is stored, and the body is ignored.
        return true;
    }
}
