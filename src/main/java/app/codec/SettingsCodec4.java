package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import exchange.CheckInput;
import exchange.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

public final class SettingsCodec4 extends AbstractCodec {
    public static final SettingsCodec4 INSTANCE = new SettingsCodec4();
    @Override public boolean accepts(Connection c, CheckInput in) { return true; }
    /**
     * Decoding is a no-op, so this codec only sends.
     */
    @Override public void decode(Connection c, DecodeOutput out) {}
    /**
     * Writes the alert fields in a fixed order, and the receiver must read them in the same order.
     * Each boolean goes out as one byte, 1 or 0. A token that is not an Alert fails the cast.
     */
    @Override public LoggingInterceptor encode(Connection c, PendingCall p) {
        DataStore.Alert v = (DataStore.Alert) p.token;
        ByteWriter w = new ByteWriter();
        w.writeShortString(v.name);
        w.writeByte(v.enabled ? 1 : 0);
        w.writeVarString(v.title);
        w.writeVarString(v.message);
        w.writeVarString(v.link);
        w.writeByte(v.muted ? 1 : 0);
        w.writeByte(v.dismissed ? 1 : 0);
        w.writeByte(v.pinned ? 1 : 0);
        w.writeShortString(v.category);
        // The trigger time is sent as an int produced by StringUtils.dateToInt.
        w.writeInt(StringUtils.dateToInt(v.triggeredAt));
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }
}
