/*
 * Builds an outgoing payload from sccEndRoundParameters: round and user IDs, an int code, a boxed
 * number, a message and a cause label. One instance is shared through getInstance. Requests under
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
 * Command 16. Sent by MobileGuardManager.endRound.
 */
public class sccEndRound extends ServerConnectionCommandImplementation
{
    private static sccEndRound m_instance;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized sccEndRound getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccEndRound();
        }
        return m_instance;
    }

    private sccEndRound()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccEndRoundParameters p = (sccEndRoundParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.roundID);
        CommandData.writeString(w, p.userID);
        // The primitive code is written raw with putInt. The boxed number goes through
        // CommandData.writeInteger, which receives it as-is, null included.
        w.putInt(p.code);
        CommandData.writeInteger(w, p.number);
        // The two trailing strings share the writeString encoding; writing the message before the
        // cause label fixes the payload layout.
        CommandData.writeString(w, p.message);
        CommandData.writeString(w, p.causeLabel);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // Requests under this code are not served here; the context's protocolError decides the
        // result.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        return true;
    }
}
