/*
 * Requests the instruction list with an empty body and decodes the reply with
 * readList_KV_String_Date into the sending command's result. getInstance supplies one shared
 * object, created on first use, for every call.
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
 * Command 100. Sent by MobileGuardManager.getInstructions.
 */
public class sccGetInstructions extends ServerConnectionCommandImplementation
{
    private static sccGetInstructions m_instance;

    /**
     * Synchronized so the null check and creation run as one step across threads.
     */
    public static synchronized sccGetInstructions getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetInstructions();
        }
        return m_instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private sccGetInstructions()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // No parameters are written, so the payload is always the empty writer's buffer.
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // An incoming request for this command is forwarded to protocolError and its value
        // returned.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // The decoded list replaces the command's result; true is returned once reading completes
        // without throwing.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readList_KV_String_Date(r));
        return true;
    }
}
