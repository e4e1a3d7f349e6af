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

public final class StringRecordListHandler extends AbstractCodec {

    public static final StringRecordListHandler INSTANCE = new StringRecordListHandler();

    @Override
    @SuppressWarnings("unchecked")
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        // pc.token must be a List<String>. beginList gets buf before the loop, then each string
        // follows as a short string.
        List<String> input = (List<String>) pc.token;
        ByteWriter buf = new ByteWriter();
        Iterator<String> it = ViewInflater.beginList(input, buf);
        while (it.hasNext()) {
            String spec = it.next();
            buf.writeShortString(spec);
        }
        return new LoggingInterceptor(buf.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        List<DataStore.Period> result = new ArrayList<>();

        // The count is an unsigned varint over length-prefixed slices. Each slice is decoded on
        // its own, so a malformed entry cannot shift the later ones.
        int size = buf.readUnsignedVarInt();
        for (int i = 0; i < size; i++) {
            byte[] sliceBytes = buf.readVarBytes();
            final ByteReader slice = new ByteReader(sliceBytes);

            DataStore.Period work = null;
            // An empty slice is skipped, so the result can be shorter than size.
            if (slice.hasRemaining()) {
                work = new DataStore.Period();
                // A slice holds three varint strings, then the start, end and creation times as
                // four-byte ints.
                work.name = slice.readVarString();
                work.type = slice.readVarString();
                work.limit = slice.readVarString();
                work.startDate = StringUtils.toDate(slice.readInt());
                work.endDate = StringUtils.toDate(slice.readInt());
                work.createdAt = StringUtils.toDate(slice.readInt());
            }
            if (work != null) {
                result.add(work);
            }
        }

        in.pending.result = result;
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        return true;
    }
}
