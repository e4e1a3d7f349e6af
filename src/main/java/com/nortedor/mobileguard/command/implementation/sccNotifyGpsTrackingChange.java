/*
 * Reports a change in GPS tracking to the server: getCommandInfo encodes the active flag and the
 * tracking time from an sccNotifyGpsTrackingChangeParameters, and replies are accepted without
 * reading them. A request sent by the server under this code is a protocol error. A single lazily
 * built instance handles all sends.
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
 * Command 234. Sent by MobileGuardManager.notifyGpsTrackingChange.
 */
public class sccNotifyGpsTrackingChange extends ServerConnectionCommandImplementation
{
    /**
     * Shared handler, null until the first getInstance call.
     */
    private static sccNotifyGpsTrackingChange m_instance;

    /**
     * Synchronized so that only one instance is created under concurrent access.
     */
    public static synchronized sccNotifyGpsTrackingChange getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccNotifyGpsTrackingChange();
        }
        return m_instance;
    }

    private sccNotifyGpsTrackingChange()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The cast requires sccNotifyGpsTrackingChangeParameters as the command's parameters;
        // another type throws ClassCastException.
        sccNotifyGpsTrackingChangeParameters p = (sccNotifyGpsTrackingChangeParameters) serverConnectionCommand.getParameters();
        // The flag goes out as one byte, 1 for active and 0 otherwise; for example, isActive true
        // with trackingTime 600 writes byte 1, then 600 through putInt.
        w.addInt8(p.isActive ? 1 : 0);
        w.putInt(p.trackingTime);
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
        // Accepted without reading, since nothing in the reply is used.
        return true;
    }
}
