package app.codec;

import app.message.CheckInput;
import app.message.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a rank entry. The reply is a total read from a single long.
 */
public final class ConfigCodec5 extends AbstractCodec<DataStore.Rank, DataStore.Total> {
    public static final ConfigCodec5 INSTANCE = new ConfigCodec5();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<DataStore.Rank, DataStore.Total> pendingCall) {
        byte[] byteArray;
        DataStore.Rank rank = pendingCall.token;
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        byteWriter.writeLong(rank.userId);
        byteWriter.writeLong(rank.itemId);
        Long parentId = rank.parentId;
        // -1 marks a missing value
        byteWriter.writeLong(parentId != null ? parentId.longValue() : -1L);
        // The date is converted to an int by fromDate before writing.
        byteWriter.writeInt(StringUtils.fromDate(rank.date));
        DataStore.Coords coords = rank.coords;
        // Coordinates are packed into a nested buffer, latitude then longitude. When they are
        // absent, null is passed on to writeVarBytes.
        if (coords != null) {
            ByteArrayUtils.ByteWriter coordsWriter = new ByteArrayUtils.ByteWriter();
            coordsWriter.writeVarString(coords.latitude);
            coordsWriter.writeVarString(coords.longitude);
            byteArray = coordsWriter.buffer.toByteArray();
        } else {
            byteArray = null;
        }
        byteWriter.writeVarBytes(byteArray);
        // The count goes last, as a var int, after the coordinate slot.
        byteWriter.writeVarInt(rank.count);
        return new LoggingInterceptor(byteWriter.buffer.toByteArray(), true);
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.payload());
        DataStore.Total total = new DataStore.Total();
        long readLong = byteReader.readLong();
        // Negative values become null, the same convention as the -1 written for a missing parent
        // id. For example, -1 gives null and 0 gives 0.
        total.value = readLong >= 0 ? Long.valueOf(readLong) : null;
        decodeOutput.call.result = total;
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        return true;
    }
}
