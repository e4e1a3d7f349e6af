/*
 * Handles an incoming request by asking the shared sync manager to check its queue and then
 * acknowledging it. getCommandInfo returns null and processReply ignores replies, so only
 * processRequest has an effect.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.ServiceLocator;

public final class ClearCacheHandler extends ServerConnectionCommandImplementation {

    public static final ClearCacheHandler INSTANCE = new ClearCacheHandler();

    private ClearCacheHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        return null;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        // The queue check runs before the acknowledgement is queued, so if checkQueue throws, no
        // reply is added to the connection.
        ServiceLocator.syncManager.checkQueue();
        // The reply reuses the request's command code and carries an empty byte array as its
        // payload.
        ServerConnectionOutgoing out = new ServerConnectionOutgoing(in.getCommandCode(), true, new BufferedByteStream().toByteArray(), null);
        conn.addOutgoing(out);
        return true;
    }
}
