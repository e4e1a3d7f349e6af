package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import frame.CheckInput;
import frame.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a TimedCountValue as name, timestamp, count; the peer must read the fields in this order.
 */
public final class ValueRecordCodec extends AbstractCodec {
    public static final ValueRecordCodec INSTANCE = new ValueRecordCodec();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall pendingCall) {
        ByteWriter w = new ByteWriter();
        TimedCountValue stats = (TimedCountValue) pendingCall.token;
        w.writeShortString(stats.name);
        w.writeLong(stats.timestamp);
        w.writeInt(stats.count);
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) {
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
