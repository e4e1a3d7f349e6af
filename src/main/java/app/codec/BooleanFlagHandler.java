package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import message.CheckInput;
import message.DecodeOutput;
import java.io.IOException;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

public final class BooleanFlagHandler extends AbstractCodec {

    public static final BooleanFlagHandler INSTANCE = new BooleanFlagHandler();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        // The request body is fixed and pc is never read: a null short string, an int zero, then
        // another null short string.
        ByteWriter out = new ByteWriter();
        out.writeShortString(null);
        out.writeInt(0);
        out.writeShortString(null);
        return new LoggingInterceptor(out.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());

        boolean enabled = buf.readBoolean();

        // The response is a single boolean, mapped to the shared Boolean constants.
        in.pending.result = enabled ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        return true;
    }
}
