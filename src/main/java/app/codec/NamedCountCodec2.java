package app.codec;

import app.message.CheckInput;
import app.message.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import java.io.IOException;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a key and a count. The reply is a single boolean.
 */
public final class NamedCountCodec2 extends AbstractCodec<NamedCount3, Boolean> {
    public static final NamedCountCodec2 INSTANCE = new NamedCountCodec2();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<NamedCount3, Boolean> pendingCall) {
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        NamedCount3 namedCount3 = pendingCall.token;
        // The key must come before the count. Swapping these lines changes the wire layout.
        byteWriter.writeShortString(namedCount3.key);
        byteWriter.writeInt(namedCount3.count);
        return new LoggingInterceptor(byteWriter.buffer.toByteArray(), true);
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) throws IOException {
        // Only one boolean is read from the payload. Any bytes after it are ignored.
        decodeOutput.call.result = new ByteArrayUtils.ByteReader(decodeOutput.payload()).readBoolean() ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        return true;
    }
}
