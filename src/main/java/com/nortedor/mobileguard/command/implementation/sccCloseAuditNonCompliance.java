/*
 * Sends a request to close an audit non-compliance and ends the exchange on any reply without
 * reading it. getCommandInfo takes two strings, the non-compliance ID and the user ID, and then
 * one int from sccCloseAuditNonComplianceParameters. getInstance returns the single shared
 * handler, and a server-initiated request under this command goes to protocolError.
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
import java.util.Date;

/**
 * Command 258. Sent by MobileGuardManager.closeAuditNonCompliance.
 */
public class sccCloseAuditNonCompliance extends ServerConnectionCommandImplementation
{
    private static sccCloseAuditNonCompliance m_instance;

    public static synchronized sccCloseAuditNonCompliance getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccCloseAuditNonCompliance();
        }
        return m_instance;
    }

    private sccCloseAuditNonCompliance()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccCloseAuditNonComplianceParameters p = (sccCloseAuditNonComplianceParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.auditNonComplianceID);
        CommandData.writeString(w, p.userID);
        // The action date is already an int in the parameters and is written unchanged with putInt
        // after both strings; no conversion happens here.
        w.putInt(p.noneCompliantActionDate);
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
        // The command's result is left unset, since the reply data is not decoded.
        return true;
    }
}
