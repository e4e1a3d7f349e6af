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
 * Codec that acknowledges an incoming message with an empty reply.
 */
public final class EmptyCodec2 extends AbstractCodec {

    public static final EmptyCodec2 INSTANCE = new EmptyCodec2();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) {
        // This codec sends nothing of its own; its only output is the reply queued in accepts.
        return null;
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        ServiceLocator.syncManager.getClass();
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        // The reply carries the incoming message id and an empty body.
        conn.enqueueWrite(new Packet(chk.id, true, stream.toByteArray(), null));
        return true;
    }
}
