package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.SyncKey;
import app.util.SyncToken;
import frame.CheckInput;
import frame.DecodeOutput;
import frame.Packet;
import java.io.IOException;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * All work happens in check: it answers a flag query on the spot, while encode returns null and
 * decode does nothing.
 */
public final class FlagQueryHandler extends AbstractCodec {
    public static final FlagQueryHandler INSTANCE = new FlagQueryHandler();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall pendingCall) {
        return null;
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) {
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) throws IOException {
        byte[] payload = input.payload();
        ByteReader r = new ByteReader(payload);
        SyncKey key = new SyncKey();
        key.id = r.readVarString();
        // A null from queueRequest is answered as not granted.
        SyncToken token = ServiceLocator.syncManager.queueRequest(key);
        if (token == null) {
            token = new SyncToken();
            token.granted = false;
            token.count = 0;
        }
        ByteWriter.BufferedByteStream w = new ByteWriter.BufferedByteStream();
        // The reply is one byte, 1 for granted and 0 otherwise; the token's count is never sent.
        w.write(token.granted ? 1 : 0);
        byte[] bytes = w.toByteArray();
        short id = input.packetId;
        // The reply carries the request's packet id, which ties the answer to this query.
        connection.enqueueWrite(new Packet(id, true, bytes, null));
        return true;
    }
}
