package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import app.view.ViewInflater;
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
 * Sends an empty request and decodes a flat list of dated entries.
 */
public final class LabelListCodec extends AbstractCodec {

    public static final LabelListCodec INSTANCE = new LabelListCodec();

    @Override
    public LoggingInterceptor encode(Connection c, PendingCall call) {
        ByteArrayOutputStream buf = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public void decode(Connection c, DecodeOutput out) throws IOException {
        ByteReader reader = new ByteReader(out.payload());

        // Entries are inline, not in blocks, so one extra field would shift every entry after it.
        int count = reader.readShort();
        List entries = new ArrayList<>();

        // Arguments run left to right, so each entry's string is read before its int.
        for (int i = 0; i < count;
                i = ViewInflater.addDatedEntry(reader.readShortString(), StringUtils.toDate(reader.readInt()), entries, i, 1)) {
        }

        out.call.result = entries;
    }

    @Override
    public boolean check(Connection c, CheckInput in) { return true; }
}
