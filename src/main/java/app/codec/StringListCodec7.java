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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class StringListCodec7 extends AbstractCodec {
    public static final StringListCodec7 INSTANCE = new StringListCodec7();
    @Override public boolean accepts(Connection c, CheckInput in) { return true; }
    @Override public void decode(Connection c, DecodeOutput out) throws IOException {
        ByteReader r = new ByteReader(out.payload());
        // The count is a short. Each entry is a short string followed by an int date.
        int n = r.readShort();
        ArrayList list = new ArrayList<>();
        // the helper adds one entry per pass and returns the next index
        for (int i = 0; i < n; i = CodecSupport.addEntry(r.readShortString(), StringUtils.intToDate(r.readInt()), list, i, 1)) {}
        out.output.value = list;
    }
    @Override public LoggingInterceptor encode(Connection c, PendingCall p) {
        // The payload is always empty, and the call's token is not used.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(stream.toByteArray(), true);
    }
}
