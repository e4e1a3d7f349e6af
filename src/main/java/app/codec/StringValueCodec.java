package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import exchange.CheckInput;
import exchange.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

import java.io.IOException;

public final class StringValueCodec extends AbstractCodec {
    public static final StringValueCodec INSTANCE = new StringValueCodec();
    @Override public boolean accepts(Connection c, CheckInput in) { return true; }
    /**
     * The reply is a single boolean, even though the request carries a key and a count.
     */
    @Override public void decode(Connection c, DecodeOutput out) throws IOException {
        ByteReader r = new ByteReader(out.payload());
        out.output.value = Boolean.valueOf(r.readBoolean());
    }
    /**
     * The request layout is the key as a short string, then the count as an int. A null token
     * throws when its fields are read.
     */
    @Override public LoggingInterceptor encode(Connection c, PendingCall p) {
        ByteWriter w = new ByteWriter();
        KeyCountPair kc = (KeyCountPair) p.token;
        w.writeShortString(kc.key);
        w.writeInt(kc.count);
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }
}
