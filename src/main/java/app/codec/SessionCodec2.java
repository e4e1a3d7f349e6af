package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.io.IOException;

/**
 * Codec that sends a configuration and decodes its name and update date.
 */
public final class SessionCodec2 extends AbstractCodec {

    public static final SessionCodec2 INSTANCE = new SessionCodec2();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) {
        // The call's token must be a DataStore.Config.
        DataStore.Config cfg = (DataStore.Config) token.token;
        ByteWriter w = new ByteWriter();
        // Fields are written in this fixed order with no tags, so the order itself is the format.
        w.writeByte(cfg.version);
        w.writeShortString(cfg.host);
        w.writeShortString(cfg.path);
        w.writeShortString(cfg.region);
        // The flag travels as one byte, 1 or 0.
        w.writeByte(cfg.enabled ? 1 : 0);
        w.writeString(cfg.label);
        return new LoggingInterceptor(w.buffer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        ByteReader r = new ByteReader(in.data());
        byte[] entry = r.readBytes();
        DataStore.Config item = null;
        ByteReader er = new ByteReader(entry);
        // An empty block leaves the result null rather than an empty Config.
        if (er.hasRemaining()) {
            item = new DataStore.Config();
            item.name = er.readShortString();
            // The update date comes from a 4-byte int.
            item.updated = StringUtils.toDate((int) er.readInt());
        }
        in.call.result = item;
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
