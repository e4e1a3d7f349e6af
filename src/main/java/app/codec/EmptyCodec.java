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
 * The request object adds no fields. The payload is always a null short string followed by int 0.
 */
public final class EmptyCodec extends AbstractCodec<EmptyRequest, Boolean> {
    public static final EmptyCodec INSTANCE = new EmptyCodec();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<EmptyRequest, Boolean> pendingCall) {
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        // getClass throws NullPointerException when the token is null. The token is not used
        // otherwise.
        pendingCall.token.getClass();
        byteWriter.writeShortString(null);
        byteWriter.writeInt(0);
        return new LoggingInterceptor(byteWriter.buffer.toByteArray(), true);
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) throws IOException {
        // Only one boolean is read from the reply.
        decodeOutput.call.result = new ByteArrayUtils.ByteReader(decodeOutput.payload()).readBoolean() ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        return true;
    }
}
