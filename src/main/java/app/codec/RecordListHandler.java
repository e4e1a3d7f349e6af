package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

public final class RecordListHandler extends AbstractCodec {

    public static final RecordListHandler INSTANCE = new RecordListHandler();

    @Override
    @SuppressWarnings("unchecked")
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        // pc.token must be a List<Long>. A null element throws NullPointerException when unboxed
        // in the loop.
        List<Long> input = (List<Long>) pc.token;
        ByteWriter buf = new ByteWriter();
        // The count is written with writeShort and each id as eight bytes. For example, two ids
        // add 16 bytes after the count.
        buf.writeShort(input.size());
        for (long aLong : input) {
            buf.writeLong(aLong);
        }
        return new LoggingInterceptor(buf.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        List<DataStore.Trend> result = new ArrayList<>();

        int size = buf.readShort();
        for (int i = 0; i < size; i++) {
            // Each entry is a length-prefixed slice read with readBytes. This differs from the
            // readVarBytes used by the varint-counted codecs.
            byte[] sliceBytes = buf.readBytes();
            final ByteReader slice = new ByteReader(sliceBytes);

            // There is no empty-slice skip here, so every slice becomes a Trend and must hold all
            // seven fields in this order.
            DataStore.Trend metric = new DataStore.Trend();
            metric.id = slice.readLong();
            metric.parentId = slice.readLong();
            metric.name = slice.readShortString();
            metric.type = slice.readShortString();
            metric.description = slice.readString();
            metric.enabled = slice.readBoolean();
            metric.createdAt = StringUtils.toDate(slice.readInt());

            result.add(metric);
        }

        in.pending.result = result;
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        return true;
    }
}
