/*
 * Client-sent command that serializes one fleet vehicle report taken directly from the command's
 * parameters. The reply is accepted without its data being read, and a request from the server
 * under this code is passed to the context's protocolError.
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
 * Command 172. Sent by MobileGuardManager.saveFleetVehicleReport.
 */
public class sccSaveFleetVehicleReport extends ServerConnectionCommandImplementation
{
    /**
     * Lazily created shared instance.
     */
    private static sccSaveFleetVehicleReport m_instance;

    /**
     * Synchronized so that simultaneous first calls create one instance.
     */
    public static synchronized sccSaveFleetVehicleReport getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSaveFleetVehicleReport();
        }
        return m_instance;
    }

    private sccSaveFleetVehicleReport()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameters object itself must be an IMobileGuardManager.FleetVehicleReportMGE;
        // anything else makes the cast throw ClassCastException.
        IMobileGuardManager.FleetVehicleReportMGE p = (IMobileGuardManager.FleetVehicleReportMGE) serverConnectionCommand.getParameters();
        // The field order of the payload is set entirely by
        // CommandData.writeFleetVehicleReportMGE.
        CommandData.writeFleetVehicleReportMGE(w, p);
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
        // Nothing is read from the reply and no result is set; the reply only confirms that it
        // arrived.
        return true;
    }
}
