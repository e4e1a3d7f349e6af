/*
 * Serializes the start of a user's pause as three strings followed by two raw int coordinates, and
 * treats any reply as success without reading its body. The shared instance comes from
 * getInstance. getCommandInfo runs on send and processReply on the answer. A request arriving
 * under this code is rejected as a protocol error.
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
 * Command 150. Sent by MobileGuardManager.startUserPause.
 */
public class sccStartUserPause_3 extends ServerConnectionCommandImplementation
{
    private static sccStartUserPause_3 m_instance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized sccStartUserPause_3 getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartUserPause_3();
        }
        return m_instance;
    }

    private sccStartUserPause_3()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccStartUserPauseParameters p = (sccStartUserPauseParameters) serverConnectionCommand.getParameters();
        // Strings come first through CommandData.writeString, then the two ints via putInt; the
        // order of these calls, not the field order in the parameters class, defines the layout.
        CommandData.writeString(w, p.muid);
        CommandData.writeString(w, p.reason);
        CommandData.writeString(w, p.startTimeSource);
        w.putInt(p.latitude);
        w.putInt(p.longitude);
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
        // Reply data is ignored and no result is set on the command.
        return true;
    }
}
