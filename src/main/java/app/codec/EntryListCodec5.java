/*
 * Requests a list of Reminder entries with an empty body and decodes the reply into a
 * List<Reminder>. processReply reads a short count, then that many byte blocks. Each block is
 * decoded by its own reader into id, name, scheduled date, type and object id. The list keeps
 * reply order and becomes the command result.
 */
package app.codec;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Reminder;
import app.util.StringUtils;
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

public final class EntryListCodec5 extends ServerConnectionCommandImplementation {

    public static final EntryListCodec5 INSTANCE = new EntryListCodec5();

    private EntryListCodec5() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        // Nothing is written, so the request body is a zero-length array.
        ByteArrayOutputStream buf = new ByteWriter.BufferedByteStream();
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());

        int count = reader.readShort();
        // The list is presized to the count, which avoids regrowth while it is filled.
        List<Reminder> entries = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            byte[] entryRaw = reader.readBytes();
            // Each entry is read from its own block, so extra trailing bytes in one entry do not
            // move the outer reader off the next block.
            ByteReader r = new ByteReader(entryRaw);

            Reminder entry = new Reminder();
            entry.id = r.readShortString();
            entry.name = r.readShortString();
            entry.scheduledDateUtc = StringUtils.toDate(r.readInt());
            entry.type = r.readShortString();
            entry.objectId = r.readShortString();

            entries.add(entry);
        }

        output.getConnectionCommand().setResult(entries);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) { return true; }
}
