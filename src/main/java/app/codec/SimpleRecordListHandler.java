package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * The request has an empty body. The response is a varint-counted list of key/value Records.
 */
public final class SimpleRecordListHandler extends AbstractCodec {

    public static final SimpleRecordListHandler INSTANCE = new SimpleRecordListHandler();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        ByteArrayOutputStream out = new BufferedByteStream();
        return new LoggingInterceptor(out.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());
        // A new Record is created on every pass, so no two list entries share an object.
        DataStore.Record task;

        int size = buf.readUnsignedVarInt();
        List<DataStore.Record> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            byte[] sliceBytes = buf.readVarBytes();
            // Slices are not checked for emptiness here, so every slice must hold all three
            // fields.
            final ByteReader slice = new ByteReader(sliceBytes);
            task = new DataStore.Record();
            // A slice holds the key and value as varint strings, then a four-byte time.
            task.key = slice.readVarString();
            task.value = slice.readVarString();
            task.timestamp = StringUtils.toDate(slice.readInt());
            items.add(task);
        }

        in.pending.result = items;
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        return true;
    }
}
