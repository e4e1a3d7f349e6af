/*
 * Builds an outgoing payload without a dedicated parameters class. The
 * IMobileGuardManager.RoundIncidentOccurrenceMGE object attached to the command is written by one
 * CommandData helper as the whole payload. One instance is shared via getInstance. Incoming
 * requests under this code are handed to protocolError, and any reply is accepted without being
 * read.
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
 * Command 59. Sent by MobileGuardManager.declareRoundIncident.
 */
public class sccDeclareRoundIncident_4 extends ServerConnectionCommandImplementation
{
    private static sccDeclareRoundIncident_4 m_instance;

    /**
     * Synchronized so concurrent first callers share one lazily created instance.
     */
    public static synchronized sccDeclareRoundIncident_4 getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccDeclareRoundIncident_4();
        }
        return m_instance;
    }

    private sccDeclareRoundIncident_4()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameters object itself is the incident record, so callers must attach a
        // RoundIncidentOccurrenceMGE rather than a wrapper; anything else fails the cast.
        IMobileGuardManager.RoundIncidentOccurrenceMGE p = (IMobileGuardManager.RoundIncidentOccurrenceMGE) serverConnectionCommand.getParameters();
        CommandData.writeRoundIncidentOccurrenceMGE(w, p);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // Requests under this code are not served here; the context's protocolError decides the
        // return value.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        return true;
    }
}
