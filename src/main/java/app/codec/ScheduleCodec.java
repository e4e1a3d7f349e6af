package app.codec;

import app.message.CheckInput;
import app.message.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.StringUtils;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Encodes a schedule. Decode reads nothing, so no result is set from the reply.
 */
public final class ScheduleCodec extends AbstractCodec<ScheduleData, Object> {
    public static final ScheduleCodec INSTANCE = new ScheduleCodec();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<ScheduleData, Object> pendingCall) {
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        ScheduleData scheduleData = pendingCall.token;
        byteWriter.writeLong(scheduleData.version);
        byteWriter.writeInt(StringUtils.fromDate(scheduleData.updatedAt));
        List<DataStore.Session2> list = scheduleData.entries;
        // A null entry list is written as count 0, the same as an empty list, so the receiver
        // cannot tell them apart.
        if (list != null) {
            byteWriter.writeShort(list.size());
            for (DataStore.Session2 session : list) {
                // Each session is packed into its own buffer, id then selected flag, and written
                // as one byte array.
                ByteArrayUtils.ByteWriter sessionWriter = new ByteArrayUtils.ByteWriter();
                sessionWriter.writeLong(session.id);
                sessionWriter.writeByte(session.selected ? 1 : 0);
                byteWriter.writeByteArray(sessionWriter.buffer.toByteArray());
            }
        } else {
            byteWriter.writeShort(0);
        }
        // lastSeen is written only when present, with no marker before it. It has to stay the last
        // field, because only its absence at the end shows that it is null.
        Long lastSeen = scheduleData.lastSeen;
        if (lastSeen != null) {
            byteWriter.writeLong(lastSeen);
        }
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
