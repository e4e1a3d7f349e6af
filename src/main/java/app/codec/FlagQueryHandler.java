/*
 * Answers an incoming request that carries a channel id. It asks the sync manager to queue the
 * request, then replies with a single success byte under the same command code. It never starts an
 * outgoing call: getCommandInfo returns null, and replies are accepted without decoding.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.SyncManager.SyncKey;
import app.util.SyncManager.SyncToken;
import java.io.IOException;

public final class FlagQueryHandler extends ServerConnectionCommandImplementation {
    public static final FlagQueryHandler INSTANCE = new FlagQueryHandler();

    private FlagQueryHandler() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        return null;
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) {
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) throws IOException {
        byte[] payload = input.getData();
        ByteReader r = new ByteReader(payload);
        SyncKey key = new SyncKey();
        // The payload holds only the channel id as a var string; any further bytes are ignored.
        key.channelId = r.readVarString();
        // The request is passed to the shared sync manager held by ServiceLocator.
        SyncToken token = ServiceLocator.syncManager.queueRequest(key);
        // A null token is treated as failure, so the caller still receives a reply byte of 0.
        if (token == null) {
            token = new SyncToken();
            token.success = false;
            token.status = 0;
        }
        ByteWriter.BufferedByteStream w = new ByteWriter.BufferedByteStream();
        // The reply is one byte, 1 for success and 0 otherwise; the token's status is never sent.
        w.write(token.success ? 1 : 0);
        byte[] bytes = w.toByteArray();
        // The reply goes out under the incoming request's command code and is queued on this
        // connection with addOutgoing.
        short id = input.getCommandCode();
        connection.addOutgoing(new ServerConnectionOutgoing(id, true, bytes, null));
        return true;
    }
}
