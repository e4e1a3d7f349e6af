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
 * Sends a fixed payload and decodes a single boolean reply.
 */
public final class ResultCodec extends AbstractCodec {

    public static final ResultCodec INSTANCE = new ResultCodec();

    @Override
    public LoggingInterceptor encode(Connection c, PendingCall call) {
        ByteWriter w = new ByteWriter();
        EmptyMessage msg = (EmptyMessage) call.token;
        // The payload is identical on every call: two null short strings followed by a zero int.
        w.writeShortString((String) null);
        w.writeShortString(null);
        w.writeInt(0);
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
