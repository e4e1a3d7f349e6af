package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.Models.Reminder;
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
 * Sends an empty request and decodes a list of Reminder entries.
 */
public final class EntryListCodec5 extends AbstractCodec {

    public static final EntryListCodec5 INSTANCE = new EntryListCodec5();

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
        List<Reminder> entries = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            byte[] entryRaw = reader.readBytes();
            // Each entry is its own block, so trailing fields the reader doesn't consume can't
            // shift the next entry.
            ByteReader r = new ByteReader(entryRaw);

            Reminder entry = new Reminder();
            entry.code = r.readShortString();
            entry.title = r.readShortString();
            entry.date = StringUtils.toDate(r.readInt());
            entry.text = r.readShortString();
            entry.note = r.readShortString();

            entries.add(entry);
        }

        output.call.result = entries;
    }

    @Override
    public boolean check(Connection connection, CheckInput input) { return true; }
}
