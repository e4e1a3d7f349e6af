/*
 * Answers a request from the server. It reads one int, asks the tracking service for the snapshot
 * for that value, and queues a reply holding an enabled flag and a level. Control runs the other
 * way from most commands. getCommandInfo yields null because the client never starts this
 * exchange, and a reply that arrives for this code goes to protocolError. The answer goes back
 * under the request's own command code.
 */
package com.nortedor.mobileguard.command.implementation;

import app.util.ServiceLocator;
import app.util.TrackingService;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import java.io.IOException;

/**
 * Command 68. Server request: a lone-worker acknowledgment of an alarm type, handed to the lone-worker
 * engine (TrackingService.getSnapshot); answers with its success flag and error code.
 */
public class sccLWAcknowlegment extends ServerConnectionCommandImplementation
{
    private static sccLWAcknowlegment m_instance;

    /**
     * Lazily creates the single shared instance under the class lock.
     */
    public static synchronized sccLWAcknowlegment getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccLWAcknowlegment();
        }
        return m_instance;
    }

    private sccLWAcknowlegment()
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
        // ServiceLocator.trackingService must be set before a request arrives, or this line
        // throws. The null checks below cover a missing snapshot.
        TrackingService.SyncOptions result = ServiceLocator.trackingService.getSnapshot(r.pullInt());
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // A null snapshot is answered as disabled with level 0, so the server still gets both
        // fields. For example, enabled true with level 3 writes the byte 1 followed by the int 3.
        w.addInt8(result != null && result.enabled ? 1 : 0);
        w.putInt(result != null ? result.level : 0);
        // The reply reuses the request's command code and is queued on the context instead of
        // being written at once.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, w.getBuffer()));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // A reply for this code is unexpected, so it goes to the context's protocolError.
        return serverConnectionContext.protocolError();
    }
}
