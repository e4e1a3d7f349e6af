package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import messages.DecodeOutput;
import messages.CheckInput;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a Stamp as an 8-byte long followed by a 4-byte int. The reply is not decoded.
 */
public final class KeyValueCodec extends AbstractCodec {
    public static final KeyValueCodec INSTANCE = new KeyValueCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        // token must be a Stamp, or the cast throws ClassCastException.
        Stamp stamp = (Stamp) call.token;
        ByteWriter w = new ByteWriter();
        w.writeLong(stamp.timestamp);
        w.writeInt(stamp.count);
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) {
    }
}
