/*
 * Sends one string as a server command's payload and stores the single string read back from the
 * reply as that command's result. One shared object comes from getInstance. getCommandInfo
 * encodes, processReply decodes, and processRequest refuses any request that arrives under this
 * command.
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
 * Command 214. Sent by MobileGuardManager.getPTTAccessKey.
 */
public class sccGetPttAccessKey extends ServerConnectionCommandImplementation
{
    private static sccGetPttAccessKey m_instance;

    /**
     * The first call creates the object under the class lock; every call after that gets the same
     * one.
     */
    public static synchronized sccGetPttAccessKey getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetPttAccessKey();
        }
        return m_instance;
    }

    private sccGetPttAccessKey()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameter must be a String or null; any other type throws ClassCastException here.
        String p = (String) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p);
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
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // Exactly one string is read. This method never returns false: it either records the
        // result and returns true or lets a decoding exception through.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readString(r));
        return true;
    }
}
