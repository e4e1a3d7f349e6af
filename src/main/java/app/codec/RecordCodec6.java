package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.util.List;

/**
 * Codec that sends a record with its session entries.
 */
public final class RecordCodec6 extends AbstractCodec {

    public static final RecordCodec6 INSTANCE = new RecordCodec6();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) {
        ByteWriter w = new ByteWriter();
        // The call's token must be a RecordData2.
        RecordData2 rec = (RecordData2) token.token;
        w.writeLong(rec.timestamp);
        // The update date is converted by StringUtils.toEpochSeconds and sent as a 4-byte int.
        w.writeInt((int) StringUtils.toEpochSeconds(rec.updated));
        List<DataStore.Session2> items = rec.items;
        // A null list goes out as count 0, exactly like an empty list.
        if (items != null) {
            w.writeShort(items.size());
                    for (DataStore.Session2 item : items) {
                        // Each session is built in its own buffer and written as a length-prefixed
                        // byte array, id then active flag.
                        ByteWriter ew = new ByteWriter();
                        ew.writeLong(item.id);
                        ew.writeByte(item.active ? 1 : 0);
                        w.writeByteArray(ew.buffer.toByteArray());
                    }
        } else {
            w.writeShort(0);
        }
        w.writeString(rec.title);
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
