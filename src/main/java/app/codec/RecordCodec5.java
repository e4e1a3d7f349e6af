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
 * Sends one record. The reply carries nothing to read, so decode is empty and the result stays
 * Void.
 */
public final class RecordCodec5 extends AbstractCodec<RecordData, Void> {
    public static final RecordCodec5 INSTANCE = new RecordCodec5();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<RecordData, Void> pendingCall) {
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        RecordData recordData = pendingCall.token;
        // Field order is part of the wire format: name, label, enabled flag, then creation date.
        byteWriter.writeShortString(recordData.name);
        byteWriter.writeShortString(recordData.label);
        // The flag goes out as a single byte, 1 for true and 0 for false.
        byteWriter.writeByte(recordData.enabled ? 1 : 0);
        byteWriter.writeInt(StringUtils.fromDate(recordData.createdAt));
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
