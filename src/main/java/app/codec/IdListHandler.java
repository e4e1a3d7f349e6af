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

public final class IdListHandler extends AbstractCodec {

    public static final IdListHandler INSTANCE = new IdListHandler();

    @Override
    @SuppressWarnings("unchecked")
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        // pc.token must be a List<Long>. It is sent as a short count, then eight bytes per id, so
        // three ids take 24 bytes after the count.
        List<Long> input = (List<Long>) pc.token;
        ByteWriter buf = new ByteWriter();
        buf.writeShort(input.size());
        for (long aLong : input) {
            buf.writeLong(aLong);
        }
        return new LoggingInterceptor(buf.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        List<DataStore.Item> result = new ArrayList<>();

        int size = buf.readShort();
        for (int i = 0; i < size; i++) {
            // Each Item is read from its own length-prefixed slice: a long, four short strings,
            // then a four-byte time, in this order.
            byte[] sliceBytes = buf.readBytes();
            final ByteReader slice = new ByteReader(sliceBytes);

            // There is no empty-slice check here, so every slice becomes an Item.
            DataStore.Item issue = new DataStore.Item();
            issue.id = slice.readLong();
            issue.typeLabel = slice.readShortString();
            issue.parentCode = slice.readShortString();
            issue.statusCode = slice.readShortString();
            issue.summary = slice.readShortString();
            issue.updatedAt = StringUtils.toDate(slice.readInt());

            result.add(issue);
        }

        in.pending.result = result;
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        return true;
    }
}
