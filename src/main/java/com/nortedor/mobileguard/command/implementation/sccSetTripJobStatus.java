/*
 * Encodes a status change for a job within a trip. It writes a long trip ID, an int job ID, an int
 * status and a Date, in that order, from the command's sccSetTripJobStatusParameters. The single
 * instance accepts any reply without reading it, and a server-initiated request under this command
 * goes to protocolError.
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
 * Command 168. Sent by MobileGuardManager.setTripJobStatus.
 */
public class sccSetTripJobStatus extends ServerConnectionCommandImplementation
{
    private static sccSetTripJobStatus m_instance;

    /**
     * Lazily creates the shared instance under the class lock.
     */
    public static synchronized sccSetTripJobStatus getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSetTripJobStatus();
        }
        return m_instance;
    }

    private sccSetTripJobStatus()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Throws ClassCastException for any other parameter type.
        sccSetTripJobStatusParameters p = (sccSetTripJobStatusParameters) serverConnectionCommand.getParameters();
        // The trip ID is written as a long, while jobID and status are ints; the widths here
        // define the message layout.
        w.putLong(p.tripID);
        w.putInt(p.jobID);
        w.putInt(p.status);
        // The Date's wire form is left to CommandData.writeDate, and it comes last.
        CommandData.writeDate(w, p.time);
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
        // The reply is accepted without reading its data.
        return true;
    }
}
