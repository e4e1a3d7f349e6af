/*
 * Sends updated parameters to the server: getCommandInfo serializes the key-value string pairs
 * held by an sccNotifyParametersUpdateParameters as the whole payload, and the reply is accepted
 * without being read. A request from the server under this code is treated as a protocol error.
 * The handler is a lazily created singleton.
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
import java.util.List;

/**
 * Command 72. Sent by MobileGuardManager.notifyParametersUpdate.
 */
public class sccNotifyParametersUpdate extends ServerConnectionCommandImplementation
{
    /**
     * Shared handler instance, null until getInstance first runs.
     */
    private static sccNotifyParametersUpdate m_instance;

    /**
     * Synchronized so that only one instance exists under concurrent first calls.
     */
    public static synchronized sccNotifyParametersUpdate getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccNotifyParametersUpdate();
        }
        return m_instance;
    }

    private sccNotifyParametersUpdate()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The cast requires sccNotifyParametersUpdateParameters as the command's parameters; any
        // other type throws ClassCastException.
        sccNotifyParametersUpdateParameters p = (sccNotifyParametersUpdateParameters) serverConnectionCommand.getParameters();
        // The only payload field is the whole set of string key-value pairs, encoded by
        // CommandData.writeList_KV_String_String.
        CommandData.writeList_KV_String_String(w, p.parameters);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // The server must not send this command as a request.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // Any reply under this code counts as handled; its data is not read.
        return true;
    }
}
