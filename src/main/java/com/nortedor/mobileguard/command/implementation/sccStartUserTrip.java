/*
 * Encodes the start of a trip from a numeric trip id, a boxed tag id, a start date and a list of
 * delivered materials, and accepts any reply without reading it. getInstance supplies one shared
 * instance built on first use. getCommandInfo is the only method here that produces data. Requests
 * under this code go to protocolError.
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
 * Command 166. Sent by MobileGuardManager.startUserTrip.
 */
public class sccStartUserTrip extends ServerConnectionCommandImplementation
{
    private static sccStartUserTrip m_instance;

    /**
     * Synchronized lazy creation.
     */
    public static synchronized sccStartUserTrip getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartUserTrip();
        }
        return m_instance;
    }

    private sccStartUserTrip()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccStartUserTripParameters p = (sccStartUserTripParameters) serverConnectionCommand.getParameters();
        // tripID is a primitive long written straight through putLong, while tagID is a boxed Long
        // that goes through CommandData.writeLong, so the two values use different encoders.
        w.putLong(p.tripID);
        CommandData.writeLong(w, p.tagID);
        CommandData.writeDate(w, p.tripStartTime);
        // The material list comes last and is encoded by its own CommandData writer.
        CommandData.writeList_TripMaterialMGE(w, p.deliveredMaterials);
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
        // The reply body is ignored, and no result is set.
        return true;
    }
}
