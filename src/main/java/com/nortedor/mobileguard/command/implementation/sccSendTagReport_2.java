/*
 * Sends a strip-checked report to the server. The command's parameter object is the report itself,
 * and CommandData.writeStripCheckedReportMGE lays out the whole payload. The shared instance
 * accepts any reply without reading it, and a request from the server under this command goes to
 * protocolError.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;

/**
 * Command 61. Sent by MobileGuardManager.sendTagReport.
 */
public class sccSendTagReport_2 extends ServerConnectionCommandImplementation
{
    private static sccSendTagReport_2 m_instance;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized sccSendTagReport_2 getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSendTagReport_2();
        }
        return m_instance;
    }

    private sccSendTagReport_2()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // There is no separate parameters class here: the parameter must be the report type
        // itself, and any other object fails this cast.
        IMobileGuardManager.StripCheckedReportMGE p = (IMobileGuardManager.StripCheckedReportMGE) serverConnectionCommand.getParameters();
        // The same writer serialises the report part of sccSendTourCheckpointReport, so both
        // commands share that layout.
        CommandData.writeStripCheckedReportMGE(w, p);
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
        // The reply carries nothing this command uses, so it only reports success.
        return true;
    }
}
