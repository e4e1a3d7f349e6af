/*
 * Encodes the answer to a task proposal. It writes a task ID string, a long position, a one-byte
 * acknowledgement flag and an int code, in that order, from the command's
 * sccSendTaskProposalResponseParameters. The single instance accepts any reply without reading it,
 * and a server-initiated request under this command goes to protocolError.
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
 * Command 53. Sent by MobileGuardManager.sendTaskProposalResponse.
 */
public class sccSendTaskProposalResponse extends ServerConnectionCommandImplementation
{
    private static sccSendTaskProposalResponse m_instance;

    /**
     * Synchronized lazy creation of the one shared instance.
     */
    public static synchronized sccSendTaskProposalResponse getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSendTaskProposalResponse();
        }
        return m_instance;
    }

    private sccSendTaskProposalResponse()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Throws ClassCastException for any other parameter type.
        sccSendTaskProposalResponseParameters p = (sccSendTaskProposalResponseParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.userTaskID);
        // Written as a long, after the task ID and before the flag.
        w.putLong(p.position);
        // The flag goes out as one byte: 1 when acked is true, 0 otherwise.
        w.addInt8(p.acked ? 1 : 0);
        w.putInt(p.code);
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
        // The reply payload is ignored.
        return true;
    }
}
