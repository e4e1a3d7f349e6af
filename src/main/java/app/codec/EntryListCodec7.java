/*
 * Requests a list with an empty body and decodes the reply into DataStore.Ticket objects, which
 * become the command's result. The reply holds a short count followed by that many blocks, each
 * read through its own ByteReader: a long id, a string message and an int turned into a date.
 */
package app.codec;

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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Codec that sends an empty request and decodes a list of tickets.
 */
public final class EntryListCodec7 extends ServerConnectionCommandImplementation {

    public static final EntryListCodec7 INSTANCE = new EntryListCodec7();

    private EntryListCodec7() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        // No parameters are read from the command, so the request body is always empty.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        // A count of zero or below skips the loop, and the result is an empty list.
        int count = r.readShort();
        List<DataStore.Ticket> result = new ArrayList<DataStore.Ticket>();
                for (int i = 0; i < count; i++) {
                    // Each entry is read from its own block, so bytes left over inside one entry
                    // are skipped with it and cannot shift the next entry; for a count of 2 the
                    // outer reader yields exactly two blocks.
                    ByteReader er = new ByteReader(r.readBytes());
                    DataStore.Ticket item = new DataStore.Ticket();
                    item.id = er.readLong();
                    item.message = er.readString();
                    item.expirationTime = StringUtils.toDate(er.readInt());
                    result.add(item);
                }
        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
