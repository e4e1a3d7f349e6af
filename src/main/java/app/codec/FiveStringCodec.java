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
 * Sends five var strings. The reply is a single boolean.
 */
public final class FiveStringCodec extends AbstractCodec<FiveStrings, Boolean> {
    public static final FiveStringCodec INSTANCE = new FiveStringCodec();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<FiveStrings, Boolean> pendingCall) {
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        FiveStrings fiveStrings = pendingCall.token;
        // The wire order is first through fifth, not the declaration order of the FiveStrings
        // fields.
        byteWriter.writeVarString(fiveStrings.first);
        byteWriter.writeVarString(fiveStrings.second);
        byteWriter.writeVarString(fiveStrings.third);
        byteWriter.writeVarString(fiveStrings.fourth);
        byteWriter.writeVarString(fiveStrings.fifth);
        return new LoggingInterceptor(byteWriter.buffer.toByteArray(), true);
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) throws IOException {
        // Only one boolean is read. Bytes after it are ignored.
        decodeOutput.call.result = new ByteArrayUtils.ByteReader(decodeOutput.payload()).readBoolean() ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        return true;
    }
}
