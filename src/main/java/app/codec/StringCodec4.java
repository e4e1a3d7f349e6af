package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.io.IOException;

/**
 * Codec that sends a string with a two-byte big-endian length prefix.
 */
public final class StringCodec4 extends AbstractCodec {

    public static final StringCodec4 INSTANCE = new StringCodec4();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) throws IOException {
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        // The call's token must be a String.
        String value = (String) token.token;
        byte[] raw = StringUtils.toUtf8Bytes(value);
        int len = raw.length;
        // Two length bytes limit the body to 65535; a 70000-byte value sends header FF FF and its
        // first 65535 bytes.
        if (len > 0xFFFF) len = 0xFFFF;
        byte[] header = new byte[2];
        // High byte first: a length of 300 becomes 0x01 0x2C.
        header[0] = (byte) ((len >> 8) & 0xFF);
        header[1] = (byte) (len & 0xFF);
        buf.write(header, 0, header.length);
        buf.write(raw, 0, len);
        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
