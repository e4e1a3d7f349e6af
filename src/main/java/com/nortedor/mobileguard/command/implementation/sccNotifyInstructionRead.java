/*
 * Tells the server that an instruction has been read: getCommandInfo writes the instruction ID and
 * read time from an sccNotifyInstructionReadParameters into the payload, and the server's reply is
 * accepted without reading it. Incoming requests under this code count as protocol errors. A
 * single lazily created instance is shared.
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
 * Command 332. Sent by MobileGuardManager.notifyInstructionRead.
 */
public class sccNotifyInstructionRead extends ServerConnectionCommandImplementation
{
    /**
     * Shared handler instance, created on first use.
     */
    private static sccNotifyInstructionRead m_instance;

    /**
     * Synchronized so that concurrent first calls still produce only one instance.
     */
    public static synchronized sccNotifyInstructionRead getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccNotifyInstructionRead();
        }
        return m_instance;
    }

    private sccNotifyInstructionRead()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Requires sccNotifyInstructionReadParameters; any other parameter object makes the cast
        // throw.
        sccNotifyInstructionReadParameters p = (sccNotifyInstructionReadParameters) serverConnectionCommand.getParameters();
        // The ID string goes first and the date second, encoded by CommandData; the receiver must
        // read them in that order.
        CommandData.writeString(w, p.instructionID);
        CommandData.writeDate(w, p.readTime);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // The server is not expected to send this command as a request.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // Reply accepted without reading any of its data.
        return true;
    }
}
