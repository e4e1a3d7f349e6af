/*
 * Handles this command only as a request coming from the server: processRequest reads the string
 * values of the configuration manager for the connection's Android context, encodes them, and
 * queues an answer under the same command code. getCommandInfo returns null, and a reply arriving
 * for this command is treated as a protocol error, so the device side only ever answers.
 * getInstance supplies one shared, lazily created instance.
 */
package com.nortedor.mobileguard.command.implementation;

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
import java.util.ArrayList;

/**
 * Command 24. Server request: answers with the device's settings as key and value pairs.
 */
public class sccGetParameters extends ServerConnectionCommandImplementation
{
    private static sccGetParameters m_instance;

    /**
     * The synchronized method makes sure the null check and creation happen as one step, so only
     * one instance exists.
     */
    public static synchronized sccGetParameters getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetParameters();
        }
        return m_instance;
    }

    private sccGetParameters()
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
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The values are copied into a new ArrayList, so the encoder works on its own list instead
        // of the collection the configuration manager returned, and they are written as key and
        // value string pairs.
        CommandData.writeList_KV_String_String(w, new ArrayList<>(Repository.getConfigurationManager().getStringValues(serverConnectionContext.getAndroidContext())));
        // The answer reuses the incoming request's command code and is handed to the context
        // through addOutgoing, together with the true flag and the encoded buffer.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, w.getBuffer()));
        // Returns true only after the answer has been queued; any exception from reading or
        // encoding the values propagates first.
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // This command never expects a reply on the device, so any reply is turned into a protocol
        // error.
        return serverConnectionContext.protocolError();
    }
}
