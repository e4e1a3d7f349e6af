package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

import java.util.List;

/**
 * Sends a SessionInfo2. The reply is not decoded.
 */
public final class StringListCodec6 extends AbstractCodec {

    public static final StringListCodec6 INSTANCE = new StringListCodec6();

    @Override
    public LoggingInterceptor encode(Connection c, PendingCall call) {
        SessionInfo2 info = (SessionInfo2) call.token;
        ByteWriter w = new ByteWriter();

        w.writeShortString(info.name);
        // The expiry goes out as a four-byte int timestamp.
        w.writeInt(StringUtils.toTimestamp(info.expiresAt));
        List<String> tags = info.tags;
        // tags must be non-null. Its size is written as an unsigned varint before the strings.
        w.writeUnsignedVarInt(tags.size());

        for (String t : tags) {
            w.writeShortString(t);
        }

        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection c, DecodeOutput out) {
    }

    @Override
    public boolean check(Connection c, CheckInput in) { return true; }
}
