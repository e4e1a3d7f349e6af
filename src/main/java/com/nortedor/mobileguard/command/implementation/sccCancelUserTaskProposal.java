/*
 * Handles a request that originates on the server: it decodes cancel-user-task-proposal data,
 * hands it to the patrol manager and queues the encoded outcome back on the connection.
 * processRequest does all the work. getCommandInfo returns null because the client never starts
 * this command, and a reply arriving under this code is a protocol error. The patrol manager is
 * looked up from Repository on every request rather than held in a field.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IPatrolManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import java.io.IOException;

/**
 * Command 54. Server request: calls IPatrolManager.cancelUserTaskProposal and answers under the same code.
 */
public class sccCancelUserTaskProposal extends ServerConnectionCommandImplementation
{
    private static sccCancelUserTaskProposal m_instance;

    public static synchronized sccCancelUserTaskProposal getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccCancelUserTaskProposal();
        }
        return m_instance;
    }

    private sccCancelUserTaskProposal()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // Sent by the server only.
        return null;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingRequest.getData());
        IPatrolManager patrolManager = Repository.getPatrolManager();
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The request data is decoded by CommandData.readCancelUserTaskProposalData, and the
        // manager's CommandResult is then encoded into a fresh writer, so the answer contains only
        // that result.
        IPatrolManager.CommandResult result = patrolManager.cancelUserTaskProposal(CommandData.readCancelUserTaskProposalData(r));
        CommandData.writeCommandResult(w, result);
        // The answer is queued through addOutgoing rather than returned; it reuses the incoming
        // command code, passes true and carries the writer's buffer.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, w.getBuffer()));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        return serverConnectionContext.protocolError();
    }
}
