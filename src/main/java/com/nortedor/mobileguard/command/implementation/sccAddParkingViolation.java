/*
 * Sends one IMobileGuardManager.ParkingViolationMGE and decodes the server's answer into an
 * add-parking-violation result stored on the sent command. getCommandInfo casts the command's
 * parameters to that type and lets CommandData.writeParkingViolationMGE lay out every byte.
 * processReply reads the reply with CommandData.readAddParkingViolationResult. getInstance returns
 * one lazily created instance, and processRequest passes incoming requests of this type to the
 * context's protocolError.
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
 * Command 185. Sent by MobileGuardManager.addParkingViolation.
 */
public class sccAddParkingViolation extends ServerConnectionCommandImplementation
{
    private static sccAddParkingViolation m_instance;

    /**
     * The synchronized check-then-create prevents a second instance when the first calls race.
     */
    public static synchronized sccAddParkingViolation getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccAddParkingViolation();
        }
        return m_instance;
    }

    private sccAddParkingViolation()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // The writer is new for each call, so the buffer holds only this violation's encoding.
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        IMobileGuardManager.ParkingViolationMGE p = (IMobileGuardManager.ParkingViolationMGE) serverConnectionCommand.getParameters();
        CommandData.writeParkingViolationMGE(w, p);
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
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // The decoded value is set as the result of the command this reply belongs to, which is
        // reached through the reply itself.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readAddParkingViolationResult(r));
        return true;
    }
}
