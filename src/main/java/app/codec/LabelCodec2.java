package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.io.IOException;

/**
 * Codec that sends a name pair and decodes a release record.
 */
public final class LabelCodec2 extends AbstractCodec {

    public static final LabelCodec2 INSTANCE = new LabelCodec2();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) throws IOException {
        // The call's token must be a NamePair2.
        NamePair2 p = (NamePair2) token.token;
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        byte[] a = StringUtils.toUtf8Bytes(p.key);
        int la = a.length;
        // Key is written before value, each with a one-byte length capped at 255. For "ab" and "c"
        // the body is 02 'a' 'b' 01 'c'.
        if (la > 255) la = 255;
        buf.write(la & 0xFF);
        buf.write(a, 0, la);
        byte[] b = StringUtils.toUtf8Bytes(p.value);
        int lb = b.length;
        if (lb > 255) lb = 255;
        buf.write(lb & 0xFF);
        buf.write(b, 0, lb);
        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        ByteReader r = new ByteReader(in.data());
        DataStore.Release item = new DataStore.Release();
        // The reply is read in this fixed order with no wrapping block: boolean, short string
        // version, then a 4-byte date.
        item.stable = r.readBoolean();
        item.version = r.readShortString();
        item.published = StringUtils.toDate((int) r.readInt());
        in.call.result = item;
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
