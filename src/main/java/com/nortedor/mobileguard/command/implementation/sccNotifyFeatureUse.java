/*
 * Sends a feature-use report to the server: getCommandInfo packs the time and feature name from an
 * sccNotifyFeatureUseParameters into the outgoing payload, and any reply is accepted without its
 * data being read. A request arriving from the server under this code is treated as a protocol
 * error. One lazily created instance is shared.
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
 * Command 228. Sent by MobileGuardManager.notifyFeatureUse.
 */
public class sccNotifyFeatureUse extends ServerConnectionCommandImplementation
{
    /**
     * Shared handler; null until getInstance first runs.
     */
    private static sccNotifyFeatureUse m_instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized sccNotifyFeatureUse getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccNotifyFeatureUse();
        }
        return m_instance;
    }

    private sccNotifyFeatureUse()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Assumes the command was built with sccNotifyFeatureUseParameters; any other parameter
        // object makes the cast throw ClassCastException.
        sccNotifyFeatureUseParameters p = (sccNotifyFeatureUseParameters) serverConnectionCommand.getParameters();
        // Time is written first and the name second; the receiver must read them in this same
        // order.
        w.putInt(p.time);
        CommandData.writeString(w, p.featureName);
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
        // The reply's content is not read; any reply under this code counts as handled.
        return true;
    }
}
