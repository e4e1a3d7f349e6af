/*
 * Builds an outgoing payload from sccEndTaskStepParameters: a step ID, a long position, an int
 * code, a byte array and an int type. One instance is shared through getInstance. Requests under
 * this code go to protocolError, and replies are accepted without being read.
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
 * Command 58. Sent by MobileGuardManager.endTaskStep.
 */
public class sccEndTaskStep extends ServerConnectionCommandImplementation
{
    private static sccEndTaskStep m_instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized sccEndTaskStep getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccEndTaskStep();
        }
        return m_instance;
    }

    private sccEndTaskStep()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccEndTaskStepParameters p = (sccEndTaskStepParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.taskStepID);
        w.putLong(p.position);
        // code and type are primitives written directly with putInt, without CommandData helpers.
        w.putInt(p.code);
        // The byte array goes through CommandData.writeBytes between two raw ints, so the type
        // field's offset depends on the array's encoded length.
        CommandData.writeBytes(w, p.closureID);
        w.putInt(p.type);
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
        // Returns true for every reply without inspecting it.
        return true;
    }
}
