package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import java.io.IOException;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends an empty request and decodes an optional long.
 */
public final class NullableLongCodec extends AbstractCodec {
    public static final NullableLongCodec INSTANCE = new NullableLongCodec();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall call) {
        BufferedByteStream stream = new BufferedByteStream();
        // The request body is always empty.
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        // a leading flag tells whether a value follows
        Long value = null;
        if (reader.readBoolean()) {
            value = reader.readLong();
        }

        // A false flag leaves the result null rather than zero, so callers must handle null.
        output.call.result = value;
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
