package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Encodes one TaggedValue; nothing from the reply is decoded.
 */
public final class RecordCodec2 extends AbstractCodec {
    public static final RecordCodec2 INSTANCE = new RecordCodec2();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall call) {
        ByteWriter writer = new ByteWriter();
        TaggedValue value = (TaggedValue)call.token;
        // Wire order is label, description, priority as an int, then url. The receiver reads the
        // fields in this order.
        writer.writeShortString(value.label);
        writer.writeShortString(value.description);
        writer.writeInt(value.priority);
        writer.writeShortString(value.url);
        byte[] bytes = writer.buffer.toByteArray();
        return new LoggingInterceptor(bytes, true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) {}

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
