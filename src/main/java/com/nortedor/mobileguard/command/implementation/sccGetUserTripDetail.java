/*
 * Sends one Long and receives the details of the matching trip. getCommandInfo serializes the Long
 * into the outgoing buffer. processReply decodes a single trip object from the reply and stores it
 * as the command's result. A request for this command arriving from the peer is treated as a
 * protocol error.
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
 * Command 164. Sent by MobileGuardManager.getUserTripDetail.
 */
public class sccGetUserTripDetail extends ServerConnectionCommandImplementation
{
    /**
     * One instance, created on demand and reused by every caller.
     */
    private static sccGetUserTripDetail m_instance;

    /**
     * Synchronized to make the first-time creation atomic across threads.
     */
    public static synchronized sccGetUserTripDetail getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetUserTripDetail();
        }
        return m_instance;
    }

    /**
     * Private, so only getInstance creates the object.
     */
    private sccGetUserTripDetail()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // A boxed Long is required. An Integer fails this cast with ClassCastException, so a
        // caller passing the value 42 must pass 42L rather than 42.
        Long p = (Long) serverConnectionCommand.getParameters();
        CommandData.writeLong(w, p);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // Receiving this command as a request breaks the expected exchange. protocolError is
        // called, and its result is returned.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // The reply payload is decoded as one trip object. It is set as the command's result, and
        // the method returns true.
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readTripMGE(r));
        return true;
    }
}
