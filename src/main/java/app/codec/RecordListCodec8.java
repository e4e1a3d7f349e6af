package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.Models.Item;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends an empty request and decodes a list of Item entries.
 */
public final class RecordListCodec8 extends AbstractCodec {

    public static final RecordListCodec8 INSTANCE = new RecordListCodec8();

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) {
        // The request has no body, so the payload is zero bytes.
        ByteArrayOutputStream buf = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());

        int count = reader.readShort();
        // count presizes the list. A negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        List<Item> entries = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            // Each entry is its own block, so reads inside it never move the outer reader past the
            // next entry.
            byte[] entryRaw = reader.readBytes();
            ByteReader r = new ByteReader(entryRaw);

            Item entry = new Item();
            r.readShortString();
            r.readShortString();
            r.readString();
            r.readString();
            StringUtils.toDate(r.readInt());
            r.readString();
            r.readUtf8(r.readMedium());
            r.readBoolean();

            entries.add(entry);
        }

        output.call.result = entries;
    }

    @Override
    public boolean check(Connection connection, CheckInput input) { return true; }
}
