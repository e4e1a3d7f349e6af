package app.codec;

import app.view.ViewInflater;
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
import java.util.Iterator;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

public final class NamedRecordListHandler extends AbstractCodec {

    public static final NamedRecordListHandler INSTANCE = new NamedRecordListHandler();

    @Override
    @SuppressWarnings("unchecked")
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        // pc.token must be a List<String>. Any other type fails here with a ClassCastException.
        List<String> input = (List<String>) pc.token;
        ByteWriter buf = new ByteWriter();
        // beginList receives buf before the loop, so whatever it writes comes before the strings.
        // Each element then follows as a short string.
        Iterator<String> it = ViewInflater.beginList(input, buf);
        while (it.hasNext()) {
            buf.writeShortString(it.next());
        }
        return new LoggingInterceptor(buf.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        List<DataStore.Attempt> result = new ArrayList<>();

        // The count is an unsigned varint. Each entry is a length-prefixed slice decoded on its
        // own, so one entry's layout cannot shift the entries after it.
        int size = buf.readUnsignedVarInt();
        for (int i = 0; i < size; i++) {
            byte[] sliceBytes = buf.readVarBytes();
            final ByteReader slice = new ByteReader(sliceBytes);

            DataStore.Attempt record = null;
            // An empty slice yields no record and is dropped, so the result can hold fewer than
            // size entries.
            if (slice.hasRemaining()) {
                record = new DataStore.Attempt();
                record.name = slice.readShortString();
                record.username = slice.readVarString();
                record.email = slice.readVarString();
                record.active = slice.readBoolean();
                record.createdAt = StringUtils.toDate(slice.readInt());
            }
            if (record != null) {
                result.add(record);
            }
        }

        in.pending.result = result;
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        return true;
    }
}
