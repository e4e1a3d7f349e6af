/*
 * Encodes an add-tag request for the server and accepts the server's reply without decoding
 * anything. getInstance hands out the one shared handler, getCommandInfo turns the command's
 * sccAddTagParameters into a buffer of two strings, and processReply completes the exchange. An
 * incoming request under this command is treated as a protocol error.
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
 * Command 28. Sent by MobileGuardManager.addTag.
 */
public class sccAddTag extends ServerConnectionCommandImplementation
{
    /**
     * Created lazily on the first getInstance call; the handler keeps no per-command state, so one
     * instance serves every command.
     */
    private static sccAddTag m_instance;

    public static synchronized sccAddTag getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccAddTag();
        }
        return m_instance;
    }

    private sccAddTag()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccAddTagParameters p = (sccAddTagParameters) serverConnectionCommand.getParameters();
        // The group definition ID goes first and the reference second, the order the parameters
        // class documents; a parameters object of another type fails the cast with
        // ClassCastException.
        CommandData.writeString(w, p.groupDefinitionID);
        CommandData.writeString(w, p.reference);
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
