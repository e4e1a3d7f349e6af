/*
 * Encodes a timer protection state change for the server. It writes a session ID string, an int
 * timer ID, an optional sequence number and an int count of added minutes, in that order, from the
 * command's sccSetTimerProtectionStateParameters. The single instance accepts any reply without
 * reading it, and a server-initiated request under this command goes to protocolError.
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
 * Command 73. Sent by MobileGuardManager.setTimerProtectionState.
 */
public class sccSetTimerProtectionState extends ServerConnectionCommandImplementation
{
    private static sccSetTimerProtectionState m_instance;

    /**
     * Synchronized, so only one instance is ever created.
     */
    public static synchronized sccSetTimerProtectionState getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSetTimerProtectionState();
        }
        return m_instance;
    }

    private sccSetTimerProtectionState()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Throws ClassCastException for any other parameter type.
        sccSetTimerProtectionStateParameters p = (sccSetTimerProtectionStateParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.sessionID);
        w.putInt(p.timerID);
        // The sequence is a boxed Integer that may be null, so it goes through
        // CommandData.writeInteger rather than the putInt used for timerID and addedMinutes.
        CommandData.writeInteger(w, p.sequence);
        w.putInt(p.addedMinutes);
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
        // Nothing in the reply is read.
        return true;
    }
}
