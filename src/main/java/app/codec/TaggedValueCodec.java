package app.codec;

import app.frame.CheckInput;
import app.frame.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends username, token and a timestamp. Nothing in the response is decoded.
 */
public final class TaggedValueCodec extends AbstractCodec {
    public static final TaggedValueCodec INSTANCE = new TaggedValueCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) {
        TokenInfo param = (TokenInfo) call.token;
        ByteWriter writer = new ByteWriter();
        writer.writeShortString(param.username);
        writer.writeVarString(param.token);
        // The timestamp goes on the wire as a 32-bit int, after the two strings.
        writer.writeInt(StringUtils.fromTimestamp(param.hc));
        return new LoggingInterceptor(writer.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput output) {
    }

    @Override
    public boolean check(Connection conn, CheckInput input) {
        return true;
    }
}
