package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import message.CheckInput;
import message.DecodeOutput;
import message.Packet;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.io.ByteArrayOutputStream;

/**
 * Codec that flushes pending sync work and acknowledges with an empty reply.
 */
public final class ResetCodec3 extends AbstractCodec {

    public static final ResetCodec3 INSTANCE = new ResetCodec3();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) {
        return null;
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        // flushPending runs before the reply is queued; if it throws, no reply is sent.
        ServiceLocator.syncManager.flushPending();
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        // The reply carries the incoming message id and an empty body.
        conn.enqueueWrite(new Packet(chk.id, true, stream.toByteArray(), null));
        return true;
    }
}
