/*
 * Sends a report tied to a strip request. The payload is the request ID string followed by the
 * report, and the report is written with the same routine that sccSendTagReport_2 uses for its
 * whole payload. The single instance accepts any reply without reading it, and a server-initiated
 * request under this command goes to protocolError.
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
 * Command 233. Sent by MobileGuardManager.sendTourCheckpointReport.
 */
public class sccSendTourCheckpointReport extends ServerConnectionCommandImplementation
{
    private static sccSendTourCheckpointReport m_instance;

    /**
     * Lazily creates the shared instance under the class lock.
     */
    public static synchronized sccSendTourCheckpointReport getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSendTourCheckpointReport();
        }
        return m_instance;
    }

    private sccSendTourCheckpointReport()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Throws ClassCastException for any other parameter type.
        sccSendTourCheckpointReportParameters p = (sccSendTourCheckpointReportParameters) serverConnectionCommand.getParameters();
        // The ID must come before the report, because the report's own layout is written right
        // after it.
        CommandData.writeString(w, p.stripRequestID);
        CommandData.writeStripCheckedReportMGE(w, p.tourCheckpointReport);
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
        // Nothing is read from the reply.
        return true;
    }
}
