package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import exchange.CheckInput;
import exchange.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

public final class RecordCodec4 extends AbstractCodec {
    public static final RecordCodec4 INSTANCE = new RecordCodec4();
    @Override public boolean accepts(Connection c, CheckInput in) { return true; }
    @Override public void decode(Connection c, DecodeOutput out) {}
    /**
     * Writes the title, the author and then the created date as an int. Decoding does nothing, so
     * this codec only sends.
     */
    @Override public LoggingInterceptor encode(Connection c, PendingCall p) {
        ByteWriter w = new ByteWriter();
        TitledEntry st = (TitledEntry) p.token;
        w.writeShortString(st.title);
        w.writeShortString(st.author);
        w.writeInt(StringUtils.dateToInt(st.created));
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }
}
