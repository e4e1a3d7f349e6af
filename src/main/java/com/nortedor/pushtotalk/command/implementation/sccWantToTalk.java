/*
 * Asks the server for the channel lock with an empty request and turns the one-byte reply into a
 * Boolean result on the queued command. Only the client originates it; a server request with this
 * command goes to the protocol-error path. Callers share one instance from getInstance.
 */
package com.nortedor.pushtotalk.command.implementation;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;

/**
 * Push-to-talk command 3: asks for the channel lock. No data; the reply is whether the lock is
 * granted.
 */
public class sccWantToTalk extends ServerConnectionCommandImplementation
{
    /**
     * Single instance, created on the first getInstance call under the class lock.
     */
    private static sccWantToTalk m_instance;

    public static synchronized sccWantToTalk getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccWantToTalk();
        }
        return m_instance;
    }

    private sccWantToTalk()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // The request has no body; the command code alone states the wish to talk.
        return new ServerConnectionCommandInfo(new byte[0], true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // Only the first byte of the reply is inspected, and any nonzero value means granted: 1
        // gives true, 0 gives false. The Boolean is boxed into the command's result.
        serverConnectionIncomingReply.getConnectionCommand().setResult(r.peekInt8() != 0);
        return true;
    }
}
