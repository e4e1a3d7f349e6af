package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import app.util.ByteArrayUtils.ByteReader;
import java.io.IOException;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends a MessageRecord and decodes the reply as one string.
 */
public final class StringRecordCodec2 extends AbstractCodec {
    public static final StringRecordCodec2 INSTANCE = new StringRecordCodec2();

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) {
        ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
        MessageRecord record = (MessageRecord) call.token;
        // Fields are written in the order name, value, type, data. The receiving side depends on
        // this order.
        writer.writeShortString(record.name);
        writer.writeShortString(record.value);
        writer.writeShortString(record.type);
        writer.writeByteArray(record.data);
        return new LoggingInterceptor(writer.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        String result = reader.readString();
        output.pending.result = result;
    }

    @Override
    public boolean handle(Connection connection, CheckInput input) {
        return true;
    }
}
