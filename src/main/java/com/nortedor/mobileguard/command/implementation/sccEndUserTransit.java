/*
 * Encodes command 282 from a sccEndUserTransitParameters, using the same layout as the training
 * command: the muid string, then the int endTime. One shared instance serves all callers. An
 * incoming request of this command is handed to the context's protocolError. The reply is
 * acknowledged by returning true, without its data being read or a result being set.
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
 * Command 282. Sent by MobileGuardManager.endUserTransit.
 */
public class sccEndUserTransit extends ServerConnectionCommandImplementation
{
    private static sccEndUserTransit m_instance;

    /**
     * The class lock stops two first calls from creating separate instances.
     */
    public static synchronized sccEndUserTransit getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccEndUserTransit();
        }
        return m_instance;
    }

    private sccEndUserTransit()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Throws ClassCastException if the command carries anything other than a
        // sccEndUserTransitParameters.
        sccEndUserTransitParameters p = (sccEndUserTransitParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.muid);
        // Written after the string, so the muid comes before this int in the payload.
        w.putInt(p.endTime);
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
        return true;
    }
}
