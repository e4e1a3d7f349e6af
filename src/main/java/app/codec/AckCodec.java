package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.ServiceLocator;
import messages.DecodeOutput;
import messages.CheckInput;
import messages.Packet;
import java.io.ByteArrayOutputStream;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Answers incoming packets. No request is ever built from a call.
 */
public final class AckCodec extends AbstractCodec {
    public static final AckCodec INSTANCE = new AckCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        return null;
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        // touch runs before the reply is queued.
        ServiceLocator.instance.touch();
        // answer with an empty packet for the same id
        ByteArrayOutputStream echo = new BufferedByteStream();
        // The reply reuses the incoming id so the peer can match it. Its body is zero bytes.
        Packet pkt = new Packet(input.id, true, echo.toByteArray(), null);
        conn.enqueueWrite(pkt);
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) {
    }
}
