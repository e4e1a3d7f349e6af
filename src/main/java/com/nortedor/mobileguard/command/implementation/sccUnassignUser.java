/*
 * Builds the outgoing unassign request for the server by writing the caller's
 * sccUnassignUserParameters into a buffer, a string followed by an int. The buffer becomes the
 * command info. The command only travels from device to server, so a request arriving from the
 * server is a protocol error. A reply is accepted without reading its payload or setting a result.
 * One shared instance comes from getInstance.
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
 * Command 8. Sent by MobileGuardManager.unassignUser.
 */
public class sccUnassignUser extends ServerConnectionCommandImplementation
{
    /**
     * Shared instance, set on the first getInstance call.
     */
    private static sccUnassignUser m_instance;

    /**
     * Synchronized lazy creation keeps a single instance even when the first calls come at once.
     */
    public static synchronized sccUnassignUser getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccUnassignUser();
        }
        return m_instance;
    }

    private sccUnassignUser()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The command's parameters must be an sccUnassignUserParameters; any other type fails this
        // cast with a ClassCastException.
        sccUnassignUserParameters p = (sccUnassignUserParameters) serverConnectionCommand.getParameters();
        // Field order here is the wire order: groupDefinitionID as a string first, then role as a
        // raw int.
        CommandData.writeString(w, p.groupDefinitionID);
        w.putInt(p.role);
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
        // The reply's data is never read; its arrival alone completes the command.
        return true;
    }
}
