/*
 * Sends a date as a 4-byte big-endian count of epoch seconds and decodes a reply holding two lists
 * into a DataStore.Group3. The first list holds name and date entries built by
 * ViewInflater.addDatedEntry into datedEntries. The second is filled by ViewInflater.readNextInto
 * into deletedIds.
 */
package app.codec;

import app.view.ViewInflater;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;

/**
 * Codec that sends a timestamp and decodes a list of dated entries and a list of plain entries.
 */
public final class IndexCodec extends ServerConnectionCommandImplementation {

    public static final IndexCodec INSTANCE = new IndexCodec();

    private IndexCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        java.util.Date ts = (java.util.Date) token.getParameters();
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        byte[] b = new byte[4];
        // The seconds are split by hand, high byte first; for v = 258 the bytes are 0, 0, 1, 2.
        int v = StringUtils.toEpochSeconds(ts);
        b[0] = (byte) ((v >> 24) & 0xFF);
        b[1] = (byte) ((v >> 16) & 0xFF);
        b[2] = (byte) ((v >> 8) & 0xFF);
        b[3] = (byte) (v & 0xFF);
        buf.write(b, 0, b.length);
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        java.util.List grouped = new java.util.ArrayList();
        java.util.List flat = new java.util.ArrayList();
        DataStore.Group3 combined = new DataStore.Group3();
        // The lists are attached before they are filled, and the loops below add to these same
        // objects, so the result sees every entry.
        combined.datedEntries = grouped;
        combined.deletedIds = flat;
        // The count is read before the loop. In each update step the name is read before the int
        // date because Java evaluates arguments left to right. A count of 0 reads nothing for this
        // list.
        int g1Count = r.readUnsignedVarInt();
        // Each step adds one entry to the list and returns the next index.
        for (int i = 0; i < g1Count; i = ViewInflater.addDatedEntry(r.readShortString(), StringUtils.toDate(r.readInt()), grouped, i, 1)) { }
        // The second count is read only after every first-list entry has been consumed, so the two
        // sections must arrive in this order.
        int g2Count = r.readUnsignedVarInt();
        for (int i = 0; i < g2Count; i = ViewInflater.readNextInto(r, flat, i, 1)) { }
        in.getConnectionCommand().setResult(combined);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
