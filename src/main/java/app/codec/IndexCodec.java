package app.codec;

import app.view.ViewInflater;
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
 * Codec that sends a timestamp and decodes a list of dated entries and a list of plain entries.
 */
public final class IndexCodec extends AbstractCodec {

    public static final IndexCodec INSTANCE = new IndexCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) throws IOException {
        // The call's token must be a Date.
        java.util.Date ts = (java.util.Date) token.token;
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        byte[] b = new byte[4];
        // The seconds value goes out as four bytes, high byte first: 0x01020304 becomes 01 02 03
        // 04.
        int v = StringUtils.toEpochSeconds(ts);
        b[0] = (byte) ((v >> 24) & 0xFF);
        b[1] = (byte) ((v >> 16) & 0xFF);
        b[2] = (byte) ((v >> 8) & 0xFF);
        b[3] = (byte) (v & 0xFF);
        buf.write(b, 0, b.length);
        return new LoggingInterceptor(buf.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        ByteReader r = new ByteReader(in.data());
        java.util.List grouped = new java.util.ArrayList();
        java.util.List flat = new java.util.ArrayList();
        // combined holds the same two lists filled below, so it sees every entry added to them.
        DataStore.Group3 combined = new DataStore.Group3();
        combined.first = grouped;
        combined.second = flat;
        // Each dated entry is a short string name then a 4-byte date; Java evaluates the name read
        // before the date read, which fixes that order.
        int g1Count = (int) r.readUnsignedVarInt();
        // Each step adds one entry to the list and returns the next index.
        for (int i = 0; i < g1Count; i = ViewInflater.addDatedEntry(r.readShortString(), StringUtils.toDate((int) r.readInt()), grouped, i, 1)) { }
        // The second count follows the last dated entry directly with no wrapping block, so the
        // first list must be read exactly for this one to line up.
        int g2Count = (int) r.readUnsignedVarInt();
        for (int i = 0; i < g2Count; i = ViewInflater.readNextInto(r, flat, i, 1)) { }
        in.call.result = combined;
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
