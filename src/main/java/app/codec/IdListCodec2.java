package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends a list of long ids and decodes a list of intervals.
 */
public final class IdListCodec2 extends AbstractCodec {
    public static final IdListCodec2 INSTANCE = new IdListCodec2();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall call) {
        List ids = (List)call.token;
        ByteWriter writer = new ByteWriter();
        // The count goes via writeShort, followed by each id as a long, the same layout
        // LongListCodec2 sends.
        writer.writeShort(ids.size());

        for(Iterator iterator = ids.iterator(); iterator.hasNext(); ) {
            // A null element throws NullPointerException when it is unboxed.
            long id = (Long)iterator.next();
            writer.writeLong(id);
        }

        byte[] bytes = writer.buffer.toByteArray();
        return new LoggingInterceptor(bytes, true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        ArrayList intervals = new ArrayList();
        int count = reader.readShort();

        for(int i = 0; i < count; ++i) {
            // No empty-block check here, so every block must hold a full interval.
            byte[] bytes = reader.readBytes();
            ByteReader entryReader = new ByteReader(bytes);
            DataStore.Interval interval = new DataStore.Interval();
            interval.from = entryReader.readLong();
            interval.to = entryReader.readLong();
            // The span always takes a full long even when absent: -1 yields null, while 0 is kept
            // as 0.
            long span = entryReader.readLong();
            // a negative span means there is none
            interval.span = span >= 0L ? Long.valueOf(span) : null;
            // this string is read but not kept
            entryReader.readShortString();
            // The discarded string above must still be read, or width and every later field would
            // come from the wrong bytes.
            interval.width = entryReader.readShort();
            interval.height = entryReader.readShort();
            interval.enabled = entryReader.readBoolean();
            int seconds = entryReader.readInt();
            interval.updated = StringUtils.fromEpochSeconds(seconds);
            // The limit uses readNullableLong rather than the sign rule applied to span.
            interval.limit = entryReader.readNullableLong();
            intervals.add(interval);
        }

        output.call.result = intervals;
    }

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
