package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Codec that sends session information.
 */
public final class ConfigCodec6 extends AbstractCodec {

    public static final ConfigCodec6 INSTANCE = new ConfigCodec6();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) {
        Object v = token.token;
        // The call's token must be a SessionInfo3.
        SessionInfo3 session = (SessionInfo3) v;
        ByteWriter w = new ByteWriter();
        // Fields go out in this fixed order with no tags: name, time, active as one byte, then
        // count as a 4-byte int.
        w.writeShortString(session.name);
        w.writeLong(session.time);
        w.writeByte(session.active ? 1 : 0);
        w.writeInt((int) session.count);
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
