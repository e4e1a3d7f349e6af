package app.codec;

import protocol.AbstractCodec;
import shared.CodecSupport;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import exchange.CheckInput;
import exchange.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

import java.io.IOException;
import java.util.ArrayList;

public final class PairCodec4 extends AbstractCodec {
    public static final PairCodec4 INSTANCE = new PairCodec4();
    @Override public boolean accepts(Connection c, CheckInput in) { return true; }
    @Override public void decode(Connection c, DecodeOutput out) throws IOException {
        ByteReader r = new ByteReader(out.payload());
        // The entry count is read as a medium, not as a short.
        int n = r.readMedium();
        ArrayList list = new ArrayList<>();
        // the helper reads one entry per pass and returns the next index
        for (int i = 0; i < n; i = CodecSupport.readEntry(r, list, i, 1)) {}
        out.output.value = list;
    }
    /**
     * Sends start and then end, each as an int date. A null range throws when its fields are read.
     */
    @Override public LoggingInterceptor encode(Connection c, PendingCall p) {
        ByteWriter w = new ByteWriter();
        DateRange v = (DateRange) p.token;
        w.writeInt(StringUtils.dateToInt(v.start));
        w.writeInt(StringUtils.dateToInt(v.end));
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }
}
