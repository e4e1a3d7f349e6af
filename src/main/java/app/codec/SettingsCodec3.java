package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends a ConfigEntry. The reply is not decoded.
 */
public final class SettingsCodec3 extends AbstractCodec {

    public static final SettingsCodec3 INSTANCE = new SettingsCodec3();

    @Override
    public LoggingInterceptor encode(Connection c, PendingCall call) {
        ConfigEntry card = (ConfigEntry) call.token;
        ByteWriter w = new ByteWriter();

        // Short strings and plain strings alternate here. The receiver must read each field with
        // the same width and in this order.
        w.writeShortString(card.title);
        w.writeShortString(card.subtitle);
        w.writeByte(card.visible ? 1 : 0);
        w.writeString(card.label);
        w.writeInt(card.width);
        w.writeInt(card.height);
        w.writeString(card.url);
        w.writeString(card.summary);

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
