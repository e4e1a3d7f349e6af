package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.io.IOException;

/**
 * Codec that sends a label pair and decodes a boolean result.
 */
public final class PairCodec5 extends AbstractCodec {

    public static final PairCodec5 INSTANCE = new PairCodec5();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) throws IOException {
        Object v = token.token;
        // The call's token must be a LabelPair.
        LabelPair p = (LabelPair) v;
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        byte[] a = StringUtils.toUtf8Bytes(p.left);
        int la = a.length;
        // Left is written before right, each with a one-byte length capped at 255. For "ab" and
        // "c" the body is 02 'a' 'b' 01 'c'.
        if (la > 255) la = 255;
        buf.write(la & 0xFF);
        buf.write(a, 0, la);
        byte[] b = StringUtils.toUtf8Bytes(p.right);
        int lb = b.length;
        if (lb > 255) lb = 255;
        buf.write(lb & 0xFF);
        buf.write(b, 0, lb);
        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        ByteReader r = new ByteReader(in.data());
        // The reply is a single boolean, returned boxed.
        boolean value = r.readBoolean();
        Object out = Boolean.valueOf(value);
        in.call.result = out;
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
