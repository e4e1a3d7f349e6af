package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends a title and a date. The reply is not decoded.
 */
public final class NamedTimeCodec extends AbstractCodec {

    public static final NamedTimeCodec INSTANCE = new NamedTimeCodec();

    @Override
    public LoggingInterceptor encode(Connection c, PendingCall call) {
        ByteWriter w = new ByteWriter();
        NamedDate nd = (NamedDate) call.token;
        w.writeShortString(nd.title);
        w.writeDate(nd.date);
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    /**
     * Nothing is read from the reply and call.result is not set here.
     */
    @Override
    public void decode(Connection c, DecodeOutput out) {
    }

    @Override
    public boolean check(Connection c, CheckInput in) { return true; }
}
