/*
 * Records how far the local clock is from the server's. The request carries one long of server
 * time, and the stored value is that time minus the local clock at the moment it is processed.
 * Adding the stored delta to System.currentTimeMillis() later gives an estimate of server time.
 * The client never starts this command, so getCommandInfo yields null, and a reply arriving for it
 * goes to protocolError.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.mobileguard.MobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;

/**
 * Command 4. Server request: the server's clock in epoch milliseconds. Stores the server time minus the local
 * time as the persistent SERVER_TIME_DELTA, which MobileGuardManager.getServerTimeDelta reads; no answer.
 */
public class sccSetServerTime extends ServerConnectionCommandImplementation
{
    private static sccSetServerTime m_instance;

    /**
     * Synchronized lazy creation of the one shared instance.
     */
    public static synchronized sccSetServerTime getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSetServerTime();
        }
        return m_instance;
    }

    private sccSetServerTime()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // Sent by the server only.
        return null;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingRequest.getData());
        // The whole payload is this single long, in epoch milliseconds.
        long serverTime = r.pullLong();
        // Example: server time 1,000,500 and local time 1,000,000 store a delta of +500; a local
        // clock ahead of the server gives a negative delta. Any delay between the server reading
        // its clock and this line lowers the stored delta by that delay.
        Repository.getPersistentManager().setLong(serverConnectionContext.getAndroidContext(), MobileGuardManager.PER_SERVER_TIME_DELTA, serverTime - System.currentTimeMillis());
        // Nothing is queued on the context, unlike the other server-initiated commands here that
        // send an empty reply.
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // A reply to this command is not expected.
        return serverConnectionContext.protocolError();
    }
}
