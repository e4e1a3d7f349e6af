/*
 * Encodes command 50 from a sccEndUserShiftParameters and handles the exchange through one shared
 * instance. Unlike the int times of the other end-user commands, this time is a java.util.Date. It
 * is written through CommandData.writeDate after the muid string. Incoming requests of this
 * command go to the context's protocolError, and replies are accepted without their data being
 * read.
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
 * Command 50. Sent by MobileGuardManager.endUserShift.
 */
public class sccEndUserShift_2 extends ServerConnectionCommandImplementation
{
    private static sccEndUserShift_2 m_instance;

    /**
     * Created once on first use; synchronized so that concurrent first calls agree on one
     * instance.
     */
    public static synchronized sccEndUserShift_2 getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccEndUserShift_2();
        }
        return m_instance;
    }

    private sccEndUserShift_2()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameter class is sccEndUserShiftParameters, without the _2 suffix; any other type
        // throws ClassCastException.
        sccEndUserShiftParameters p = (sccEndUserShiftParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.muid);
        CommandData.writeDate(w, p.time);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // This side only sends command 50, so an incoming request of it goes to protocolError,
        // whose result is returned.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        return true;
    }
}
