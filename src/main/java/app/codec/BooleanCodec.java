package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

import java.io.IOException;

/**
 * Sends a Tag2 and decodes a single boolean reply.
 */
public final class BooleanCodec extends AbstractCodec {

    public static final BooleanCodec INSTANCE = new BooleanCodec();

    @Override
    public LoggingInterceptor encode(Connection c, PendingCall call) {
        ByteWriter w = new ByteWriter();
        Tag2 tag = (Tag2) call.token;
        w.writeShortString(tag.label);
        // Priority sits as a fixed int between the two strings. The receiver depends on this
        // order.
        w.writeInt(tag.priority);
        w.writeVarString(tag.value);
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection c, DecodeOutput out) throws IOException {
        ByteReader reader = new ByteReader(out.payload());

        // The whole reply is one boolean, boxed as the call result.
        out.call.result = Boolean.valueOf(reader.readBoolean());
    }

    @Override
    public boolean check(Connection c, CheckInput in) { return true; }
}
