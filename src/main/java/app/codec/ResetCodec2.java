package app.codec;

import app.frame.CheckInput;
import app.frame.DecodeOutput;
import app.frame.Packet;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.ServiceLocator;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Answers an incoming request from check. encode and decode are never meant to produce anything.
 */
public final class ResetCodec2 extends AbstractCodec {
    public static final ResetCodec2 INSTANCE = new ResetCodec2();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        return null;
    }

    @Override
    public void decode(Connection conn, DecodeOutput output) {
    }

    @Override
    public boolean check(Connection conn, CheckInput input) {
        // The reset runs before the acknowledgement is queued. The reply has an empty body and
        // echoes the incoming opcode.
        ServiceLocator.syncManager.reset();
        BufferedByteStream writer = new BufferedByteStream();
        conn.enqueueWrite(new Packet(input.opcode, true, writer.toByteArray(), null));
        return true;
    }
}
