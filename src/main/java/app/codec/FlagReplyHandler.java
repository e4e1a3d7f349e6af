package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.SyncEvent;
import app.util.SyncToken;
import frame.CheckInput;
import frame.DecodeOutput;
import frame.Packet;
import java.io.IOException;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Answers a sync event inside check; encode returns null and decode does nothing.
 */
public final class FlagReplyHandler extends AbstractCodec {
    public static final FlagReplyHandler INSTANCE = new FlagReplyHandler();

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
        SyncEvent event = new SyncEvent();
        // Fields are read in the fixed order source, kind, an ignored string, then offset.
        event.source = r.readVarString();
        event.kind = r.readVarString();
        // this field is read but not used
        r.readVarString();
        // The ignored string must still be consumed, or offset would be read from the wrong
        // position.
        event.offset = r.readVarInt();
        // A null from scheduleTrack is answered as not granted.
        SyncToken token = ServiceLocator.syncManager.scheduleTrack(event);
        if (token == null) {
            token = new SyncToken();
            token.granted = false;
            token.count = 0;
        }
        ByteWriter.BufferedByteStream w = new ByteWriter.BufferedByteStream();
        // The reply is one byte, 1 when granted and 0 otherwise; the count is not sent.
        w.write(token.granted ? 1 : 0);
        byte[] bytes = w.toByteArray();
        short id = input.packetId;
        // The reply reuses the request's packet id so it matches this event.
        connection.enqueueWrite(new Packet(id, true, bytes, null));
        return true;
    }
}
