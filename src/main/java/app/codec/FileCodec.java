package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import message.CheckInput;
import message.DecodeOutput;
import message.Packet;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.io.IOException;

/**
 * Codec that marks a received name as synced and acknowledges with an empty reply.
 */
public final class FileCodec extends AbstractCodec {

    public static final FileCodec INSTANCE = new FileCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) {
        return null;
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) throws IOException {
        // The incoming body starts with a short string name; any bytes after it are ignored.
        byte[] remaining = chk.data();
        ByteReader r = new ByteReader(remaining);
        String name = r.readShortString();
        // The name is marked before the reply is queued; if reading or marking throws, no reply is
        // sent.
        ServiceLocator.syncManager.markSynced(name);
        // The reply carries the incoming message id and an empty body.
        byte[] reply = new ByteWriter.BufferedByteStream().toByteArray();
        conn.enqueueWrite(new Packet(chk.id, true, reply, null));
        return true;
    }
}
