package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.Pair;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Codec that sends an empty request and decodes three name and number tables.
 */
public final class TableCodec extends AbstractCodec {

    public static final TableCodec INSTANCE = new TableCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) {
        // The request body is always zero bytes.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        ByteReader r = new ByteReader(in.data());
        // The three tables arrive in this fixed order, each wrapped in its own block, and map to
        // first, second and third; swapping reads swaps the tables.
        List<Pair<String, Integer>> s1 = readTable(new ByteReader(r.readBytes()));
        List<Pair<String, Integer>> s2 = readTable(new ByteReader(r.readBytes()));
        List<Pair<String, Integer>> s3 = readTable(new ByteReader(r.readBytes()));
        DataStore.Bundle2 meta = new DataStore.Bundle2();
        meta.first = s1;
        meta.second = s2;
        meta.third = s3;
        in.call.result = meta;
    }

    /**
     * Each table is a short count followed by that many pairs of short string and short. A count
     * of zero or below returns an empty list.
     */
    public static ArrayList<Pair<String, Integer>> readTable(ByteReader r) throws IOException {
        ArrayList<Pair<String, Integer>> out = new ArrayList<Pair<String, Integer>>();
        int count = (int) r.readShort();
        for (int i = 0; i < count; i++) {
            String name = r.readShortString();
            int slot = (int) r.readShort();
            out.add(new Pair<String, Integer>(name, slot));
        }
        return out;
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
