package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import messages.DecodeOutput;
import messages.CheckInput;
import java.io.IOException;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends one length-prefixed string and decodes two short strings into a match result.
 */
public final class TwoStringCodec extends AbstractCodec {
    public static final TwoStringCodec INSTANCE = new TwoStringCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall action) throws IOException {
        BufferedByteStream out = new BufferedByteStream();
        byte[] bytes = StringUtils.toBytes((String) action.token);
        // one length byte, so the string is cut to 255 bytes
        int length = bytes.length;
        // Example: a 300-byte string is sent as the length byte 255 followed by its first 255
        // bytes.
        if (length > 255) {
            length = 255;
        }
        out.write(length & 0xFF);
        out.write(bytes, 0, length);
        return new LoggingInterceptor(out.toByteArray(), true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) throws IOException {
        ByteReader reader = new ByteReader(input.payload());
        String first = reader.readShortString();
        String second = reader.readShortString();
        // If either string is empty the result is null, so callers must handle a null result.
        // Otherwise a new Match is returned.
        DataStore.Match match = StringUtils.isEmpty(first) || StringUtils.isEmpty(second) ? null : new DataStore.Match();
        input.call.result = match;
    }
}
