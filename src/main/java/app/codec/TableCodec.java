/*
 * Requests three tables with an empty body and decodes the reply into a DataStore.Bundle2. The
 * reply holds three blocks, each read by readTable on its own ByteReader: a short count followed
 * by that many pairs of a short-string name and a short number.
 */
package app.codec;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.Pair;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Codec that sends an empty request and decodes three name and number tables.
 */
public final class TableCodec extends ServerConnectionCommandImplementation {

    public static final TableCodec INSTANCE = new TableCodec();

    private TableCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        // The three tables arrive in this fixed order (courses, events, round incidents), each
        // wrapped in its own block; swapping reads swaps the tables.
        ArrayList<Pair<String, Integer>> s1 = readTable(new ByteReader(r.readBytes()));
        // Each table has its own block, so bytes left unread in one table do not shift where the
        // next one begins.
        ArrayList<Pair<String, Integer>> s2 = readTable(new ByteReader(r.readBytes()));
        ArrayList<Pair<String, Integer>> s3 = readTable(new ByteReader(r.readBytes()));
        DataStore.Bundle2 meta = new DataStore.Bundle2();
        meta.courseUsages = s1;
        meta.eventUsages = s2;
        meta.incidentUsages = s3;
        in.getConnectionCommand().setResult(meta);
        return true;
    }

    /**
     * This method is public and static, so it can decode such a table from any reader; it starts
     * at the reader's current position.
     */
    public static ArrayList<Pair<String, Integer>> readTable(ByteReader r) throws IOException {
        ArrayList<Pair<String, Integer>> out = new ArrayList<Pair<String, Integer>>();
        // A count of zero or below returns an empty list without any further reads.
        int count = r.readShort();
        for (int i = 0; i < count; i++) {
            String name = r.readShortString();
            // The number is read as a short and boxed into an Integer for the pair.
            int slot = r.readShort();
            out.add(new Pair<String, Integer>(name, slot));
        }
        return out;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
