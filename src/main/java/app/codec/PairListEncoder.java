package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.Pair;
import messages.DecodeOutput;
import messages.CheckInput;
import java.util.List;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Writes a short count followed by key/value pairs, the layout PairListCodec reads back. Reply
 * bodies are ignored.
 */
public final class PairListEncoder extends AbstractCodec {
    public static final PairListEncoder INSTANCE = new PairListEncoder();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall action) {
        ByteWriter w = new ByteWriter();
        // token must be a PairHolder with items set; otherwise the cast or size() throws.
        PairHolder holder = (PairHolder) action.token;
        List<Pair<String, String>> pairs = holder.items;
        int size = pairs.size();
        w.writeShort(size);
        for (int i = 0; i < size; i++) {
            Pair<String, String> pair = pairs.get(i);
            String key = pair.first;
            String val = pair.second;
            // Keys use the short form and values the plain form. Swapping them breaks the reader.
            w.writeShortString(key);
            w.writeString(val);
        }
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) {
    }
}
