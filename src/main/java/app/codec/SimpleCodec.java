package app.codec;

import app.message.CheckInput;
import app.message.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import app.util.StringUtils;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a name and a date. Decode reads nothing, so no result is set.
 */
public final class SimpleCodec extends AbstractCodec<DatedName, Object> {
    public static final SimpleCodec INSTANCE = new SimpleCodec();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<DatedName, Object> pendingCall) {
        DatedName datedName = pendingCall.token;
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        // The name comes first, then the date as the int from fromDate.
        byteWriter.writeShortString(datedName.name);
        byteWriter.writeInt(StringUtils.fromDate(datedName.date));
        return new LoggingInterceptor(byteWriter.buffer.toByteArray(), true);
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) {
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        return true;
    }
}
