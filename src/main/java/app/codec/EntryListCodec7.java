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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Codec that sends an empty request and decodes a list of tickets.
 */
public final class EntryListCodec7 extends AbstractCodec {

    public static final EntryListCodec7 INSTANCE = new EntryListCodec7();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall token) {
        // The request body is always zero bytes.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) throws IOException {
        ByteReader r = new ByteReader(in.data());
        // The count is a short; zero or a negative value gives an empty list.
        int count = (int) r.readShort();
        List<DataStore.Ticket> result = new ArrayList<DataStore.Ticket>();
                for (int i = 0; i < count; i++) {
                    // Each ticket is read from its own block, so bytes left over in a block are
                    // skipped.
                    ByteReader er = new ByteReader(r.readBytes());
                    // There is no empty-block check here; every block yields a ticket.
                    DataStore.Ticket item = new DataStore.Ticket();
                    item.id = er.readLong();
                    item.title = er.readString();
                    item.created = StringUtils.toDate((int) er.readInt());
                    result.add(item);
                }
        in.call.result = result;
    }

    @Override
    public boolean accepts(Connection conn, CheckInput chk) {
        return true;
    }
}
