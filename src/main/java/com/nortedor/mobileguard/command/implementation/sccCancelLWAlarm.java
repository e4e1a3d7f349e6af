/*
 * Encodes a request to cancel an LW alarm from an integer code and an alarm description, and
 * accepts the reply without decoding it. getCommandInfo takes both values from
 * sccCancelLWAlarmParameters, and getInstance returns the one shared handler. A request from the
 * server under this command is reported as a protocol error.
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
 * Command 74. Sent by MobileGuardManager.cancelLWAlarm.
 */
public class sccCancelLWAlarm extends ServerConnectionCommandImplementation
{
    private static sccCancelLWAlarm m_instance;

    public static synchronized sccCancelLWAlarm getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccCancelLWAlarm();
        }
        return m_instance;
    }

    private sccCancelLWAlarm()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccCancelLWAlarmParameters p = (sccCancelLWAlarmParameters) serverConnectionCommand.getParameters();
        // The raw int code is written first, then the alarm info is serialised by
        // CommandData.writeAlarmInfoMGE, so the alarm's encoding follows the code in the buffer;
        // swapping these calls changes the field order on the wire.
        w.putInt(p.code);
        CommandData.writeAlarmInfoMGE(w, p.alarmInfo);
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
        return true;
    }
}
