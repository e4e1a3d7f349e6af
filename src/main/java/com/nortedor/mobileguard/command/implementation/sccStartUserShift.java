/*
 * Builds the payload for starting a user's shift from six values, including a list of materials
 * and a GPSLocationMGE value. It turns the reply into a shift object stored as the command's
 * result. The single instance from getInstance serves all sends; getCommandInfo runs when sending
 * and processReply when the matching reply arrives. Each composite value is delegated to a
 * CommandData writer or reader, so this class only fixes the field order. Requests under this code
 * are rejected through protocolError.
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
import java.util.Date;
import java.util.List;

/**
 * Command 21. Sent by MobileGuardManager.startUserShift.
 */
public class sccStartUserShift extends ServerConnectionCommandImplementation
{
    private static sccStartUserShift m_instance;

    /**
     * Lazy, synchronized singleton creation.
     */
    public static synchronized sccStartUserShift getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartUserShift();
        }
        return m_instance;
    }

    private sccStartUserShift()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccStartUserShiftParameters p = (sccStartUserShiftParameters) serverConnectionCommand.getParameters();
        // Order is muid, time, material list, assigned post string, GPS value, comment; the list
        // and the location each go through their own CommandData encoder.
        CommandData.writeString(w, p.muid);
        CommandData.writeDate(w, p.time);
        CommandData.writeList_GuardroomMaterialMGE(w, p.deliveredMaterials);
        CommandData.writeString(w, p.assignedPostORRC);
        CommandData.writeGPSLocationMGE(w, p.timeChangedLimit);
        CommandData.writeString(w, p.comment);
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
        // The body is decoded by readShiftMGE, and the resulting object becomes the command's
        // result.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readShiftMGE(r));
        return true;
    }
}
