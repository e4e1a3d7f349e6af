package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.Pair;
import messages.DecodeOutput;
import messages.CheckInput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends an empty request body and decodes a short count followed by (key, value) string pairs.
 * This is the layout PairListEncoder writes.
 */
public final class PairListCodec extends AbstractCodec {
    public static final PairListCodec INSTANCE = new PairListCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        // Nothing is written, so the request body is zero bytes long.
        ByteArrayOutputStream buf = new BufferedByteStream();
        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) throws IOException {
        ByteReader r = new ByteReader(input.payload());
        // A zero count gives an empty list. If readShort yields a negative value, the ArrayList
        // constructor throws IllegalArgumentException.
        int count = r.readShort();
        List<Pair<String, String>> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Keys use the short-string form and values the plain form, matching PairListEncoder's
            // write order.
            String key = r.readShortString();
            String val = r.readString();
            out.add(new Pair<>(key, val));
        }
        input.call.result = out;
    }
}
