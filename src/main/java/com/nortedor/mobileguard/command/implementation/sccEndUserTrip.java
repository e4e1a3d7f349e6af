/*
 * Encodes command 167, which identifies a trip by a long ID rather than by a muid string.
 * getCommandInfo writes the four fields of a sccEndUserTripParameters in a fixed order. Any
 * incoming request of this command goes to the context's protocolError. The reply is accepted
 * without its data being read.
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
import java.util.List;

/**
 * Command 167. Sent by MobileGuardManager.endUserTrip.
 */
public class sccEndUserTrip extends ServerConnectionCommandImplementation
{
    private static sccEndUserTrip m_instance;

    /**
     * Synchronized lazy singleton; since the constructor is private, this is the only way to get
     * an instance.
     */
    public static synchronized sccEndUserTrip getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccEndUserTrip();
        }
        return m_instance;
    }

    private sccEndUserTrip()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccEndUserTripParameters p = (sccEndUserTripParameters) serverConnectionCommand.getParameters();
        // The order of the four writes is the payload layout: the long trip ID, the end date, the
        // material list, then the client reference string. Changing the order changes the layout.
        w.putLong(p.tripID);
        CommandData.writeDate(w, p.tripEndTime);
        // How each element of the list is encoded is decided by
        // CommandData.writeList_TripMaterialMGE.
        CommandData.writeList_TripMaterialMGE(w, p.additionalDeliveredMaterials);
        CommandData.writeString(w, p.clientReference);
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
