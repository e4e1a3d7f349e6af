/*
 * Answers an incoming request by telling the shared sync manager to close everything and then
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

public final class ResetHandler extends ServerConnectionCommandImplementation {

    public static final ResetHandler INSTANCE = new ResetHandler();

    private ResetHandler() {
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
        // closeAll runs before the acknowledgement is queued, so if it throws, no reply is added.
        ServiceLocator.syncManager.closeAll();
        // The acknowledgement echoes the request's command code with an empty byte-array payload,
        // the same shape that ClearCacheHandler sends.
        ServerConnectionOutgoing out = new ServerConnectionOutgoing(in.getCommandCode(), true, new BufferedByteStream().toByteArray(), null);
        conn.addOutgoing(out);
        return true;
    }
}
