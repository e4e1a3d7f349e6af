/*
 * Encodes a GPS fix for the server. It writes latitude and longitude, then accuracy and altitude,
 * then an int timeout, in that order, from the command's sccSetGpsLocationParameters. The single
 * instance accepts any reply without reading it, and a server-initiated request under this command
 * goes to protocolError.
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
 * Command 23. Sent by MobileGuardManager.setGpsLocation.
 */
public class sccSetGpsLocation extends ServerConnectionCommandImplementation
{
    private static sccSetGpsLocation m_instance;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized sccSetGpsLocation getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSetGpsLocation();
        }
        return m_instance;
    }

    private sccSetGpsLocation()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Throws ClassCastException for any other parameter type.
        sccSetGpsLocationParameters p = (sccSetGpsLocationParameters) serverConnectionCommand.getParameters();
        // Latitude is written before longitude, both as doubles.
        w.addDouble(p.latitude);
        w.addDouble(p.longitude);
        // Accuracy and altitude are boxed Float values that may be null; how null is encoded is
        // left to CommandData.writeFloat.
        CommandData.writeFloat(w, p.accuracy);
        CommandData.writeFloat(w, p.altitude);
        // The timeout comes last, as an int.
        w.putInt(p.timeout);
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
        // The reply is ignored.
        return true;
    }
}
