package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Codec that sends a draft with its published and pinned flags.
 */
public final class StatusCodec2 extends AbstractCodec {

    public static final StatusCodec2 INSTANCE = new StatusCodec2();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) {
        ByteWriter w = new ByteWriter();
        // The call's token must be a DataStore.Draft.
        DataStore.Draft e = (DataStore.Draft) token.token;
        // A null short string, a zero int and a zero short fill the leading slots; the layout
        // needs them even though the draft supplies nothing for them.
        w.writeShortString(null);
        w.writeInt((int) 0);
        w.writeShort(0);
        w.writeString(e.title);
        w.writeString(e.author);
        w.writeString(e.body);
        w.writeString(null);
        // Both flags follow the strings as single bytes, 1 or 0.
        w.writeByte(e.published ? 1 : 0);
        w.writeByte(e.pinned ? 1 : 0);
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
