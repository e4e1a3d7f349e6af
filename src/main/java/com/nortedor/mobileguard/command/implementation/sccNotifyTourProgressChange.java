/*
 * Sends tour progress to the server: getCommandInfo turns a sccNotifyTourProgressChangeParameters
 * into bytes, and any reply is accepted without being read. getInstance shares one lazily built
 * instance, and a server request with this code is handed to protocolError because only the client
 * starts this command.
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
 * Command 235. Sent by MobileGuardManager.notifyTourProgressChange.
 */
public class sccNotifyTourProgressChange extends ServerConnectionCommandImplementation
{
    private static sccNotifyTourProgressChange m_instance;

    public static synchronized sccNotifyTourProgressChange getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccNotifyTourProgressChange();
        }
        return m_instance;
    }

    private sccNotifyTourProgressChange()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The cast throws ClassCastException if the command was queued with any other parameter
        // type.
        sccNotifyTourProgressChangeParameters p = (sccNotifyTourProgressChangeParameters) serverConnectionCommand.getParameters();
        // Field order is the wire format: the string, then the flag as one byte (true is 1, false
        // is 0), then time as an int.
        CommandData.writeString(w, p.tourStripID);
        w.addInt8(p.completed ? 1 : 0);
        w.putInt(p.time);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // The server never starts this command.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // The reply body is not read; any reply returns true.
        return true;
    }
}
