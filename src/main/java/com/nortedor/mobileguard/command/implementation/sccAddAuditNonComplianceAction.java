/*
 * Sends one IMobileGuardManager.NewAuditNonComplianceActionMGE object to the server and ignores
 * the reply body. No separate parameters class is used: the command's parameters are that object
 * itself, and CommandData.writeNewAuditNonComplianceActionMGE decides its whole byte layout. One
 * shared instance comes from getInstance. processRequest routes incoming requests of this type to
 * the context's protocolError, and processReply returns true without reading any data.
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
 * Command 257. Sent by MobileGuardManager.addAuditNonComplianceAction.
 */
public class sccAddAuditNonComplianceAction extends ServerConnectionCommandImplementation
{
    private static sccAddAuditNonComplianceAction m_instance;

    /**
     * Creates the instance on the first call; the lock stops two concurrent first calls from each
     * making one.
     */
    public static synchronized sccAddAuditNonComplianceAction getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccAddAuditNonComplianceAction();
        }
        return m_instance;
    }

    private sccAddAuditNonComplianceAction()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // A ClassCastException results if the parameters are of any other type.
        IMobileGuardManager.NewAuditNonComplianceActionMGE p = (IMobileGuardManager.NewAuditNonComplianceActionMGE) serverConnectionCommand.getParameters();
        CommandData.writeNewAuditNonComplianceActionMGE(w, p);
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
        // Reply data is not decoded and no result is stored on the command.
        return true;
    }
}
