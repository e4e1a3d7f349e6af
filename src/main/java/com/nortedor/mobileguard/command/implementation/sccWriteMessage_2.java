/*
 * Sends a mail message to the server as a single MailMessageMGE record, serialized into the
 * command info by CommandData.writeMailMessageMGE. The command runs only from device to server, so
 * a request arriving from the server is a protocol error. The reply completes the command without
 * any payload being read or result being set. getInstance provides the single shared instance.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;

/**
 * Command 271. Sent by MobileGuardManager.writeMessage.
 */
public class sccWriteMessage_2 extends ServerConnectionCommandImplementation
{
    /**
     * Shared instance, created lazily.
     */
    private static sccWriteMessage_2 m_instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized sccWriteMessage_2 getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccWriteMessage_2();
        }
        return m_instance;
    }

    private sccWriteMessage_2()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameters must be a MailMessageMGE; any other type fails here with a
        // ClassCastException.
        IMobileGuardManager.MailMessageMGE p = (IMobileGuardManager.MailMessageMGE) serverConnectionCommand.getParameters();
        CommandData.writeMailMessageMGE(w, p);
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
        // No result is set, so the sender learns only that a reply arrived.
        return true;
    }
}
