/*
 * Base class for per-command-code handlers. Subclasses encode outgoing commands in getCommandInfo
 * and handle incoming messages in processRequest or processReply. processIncoming routes an
 * incoming message by its type, and processCommand queues the encoded bytes as outgoing data and
 * reports whether the command is finished.
 */
package com.nortedor.shared.connect.protocol.command.implementation;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncoming;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;

import java.io.IOException;

public abstract class ServerConnectionCommandImplementation
{
    /**
     * When false, a message still missing data is refused by returning false before any subclass
     * code runs.
     */
    private boolean m_canProcessIncompleteMessage;

    protected ServerConnectionCommandImplementation(final boolean canProcessIncompleteMessage)
    {
        m_canProcessIncompleteMessage = canProcessIncompleteMessage;
    }

    public boolean processIncoming(
            final ServerConnectionContext serverConnectionContext,
            final ServerConnectionIncoming serverConnectionIncoming)
    {
        // For example, a missing length of 5 with the flag false returns false without calling
        // processRequest or processReply.
        if ((!m_canProcessIncompleteMessage) && (serverConnectionIncoming.getMissingDataLength() > 0))
        {
            return false;
        }
        try
        {
            if (serverConnectionIncoming instanceof ServerConnectionIncomingRequest)
            {
                return this.processRequest(serverConnectionContext, (ServerConnectionIncomingRequest) serverConnectionIncoming);
            } else if (serverConnectionIncoming instanceof ServerConnectionIncomingReply)
            {
                return this.processReply(serverConnectionContext, (ServerConnectionIncomingReply) serverConnectionIncoming);
            }
        } catch (final IOException ignored)
        {
        }
        // Reached when the message is neither a request nor a reply, or when the subclass threw an
        // IOException; the context's protocolError result is returned.
        return serverConnectionContext.protocolError();
    }

    public final boolean processCommand(
            final ServerConnectionContext serverConnectionContext,
            final ServerConnectionCommand serverConnectionCommand)
    {
        final ServerConnectionCommandInfo commandInfo = getCommandInfo(serverConnectionContext, serverConnectionCommand);
        if (commandInfo == null)
        {
            // A null command info means nothing is queued, and the command is reported as aborted.
            return /*aborted==*/true;
        }
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionCommand.getCommandCode(), false, commandInfo.getData(), serverConnectionCommand));

        // Marked sent only after the outgoing data is queued, which acceptReplyHeader requires
        // before it takes a reply.
        serverConnectionCommand.setSent();
        serverConnectionCommand.setExpectReply(commandInfo.getExpectReply());

        // True means the command needs no reply and is done once sent; false keeps it waiting, for
        // example expectReply true returns false.
        final boolean aborted = !serverConnectionCommand.getExpectReply();
        return aborted;
    }


    /**
     * Returning null aborts the command without sending anything.
     */
    protected abstract ServerConnectionCommandInfo getCommandInfo(
            final ServerConnectionContext serverConnectionContext,
            final ServerConnectionCommand serverConnectionCommand);

    protected abstract boolean processRequest(
            final ServerConnectionContext serverConnectionContext,
            final ServerConnectionIncomingRequest serverConnectionIncomingRequest)
            throws IOException;

    protected abstract boolean processReply(
            final ServerConnectionContext serverConnectionContext,
            final ServerConnectionIncomingReply serverConnectionIncomingReply)
            throws IOException;
}
