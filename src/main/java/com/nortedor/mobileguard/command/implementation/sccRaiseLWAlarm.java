/*
 * Client-sent command that raises an alarm, serializing an alarm code, a type and GPS coordinates
 * from a sccRaiseLWAlarmParameters object. The reply is accepted without its data being read, and
 * a server request under this code is refused through the context's protocolError.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;

/**
 * Command 75. Sent by MobileGuardManager.raiseLWAlarm.
 */
public class sccRaiseLWAlarm extends ServerConnectionCommandImplementation
{
    /**
     * Shared instance, created once by getInstance.
     */
    private static sccRaiseLWAlarm m_instance;

    /**
     * Synchronized lazy initialization; all callers after the first get the same object.
     */
    public static synchronized sccRaiseLWAlarm getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccRaiseLWAlarm();
        }
        return m_instance;
    }

    private sccRaiseLWAlarm()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Parameters must be a sccRaiseLWAlarmParameters, or the cast throws ClassCastException.
        sccRaiseLWAlarmParameters p = (sccRaiseLWAlarmParameters) serverConnectionCommand.getParameters();
        // code is written before type, each with putInt, and the coordinates follow; the server
        // reads by position, so the order must not change.
        w.putInt(p.code);
        w.putInt(p.type);
        CommandData.writeIGPSManager_GPSCoordinates(w, p.coordinates);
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
        // The reply payload is ignored and no result is set, so callers learn only that the reply
        // arrived.
        return true;
    }
}
