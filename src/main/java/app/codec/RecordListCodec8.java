/*
 * Sends an empty request and turns the reply into a list of Item objects, one for each entry
 * block. processReply reads a short count, then that many byte blocks. Each block is walked
 * through by its own reader in a fixed field order.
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
import app.util.DataStore.Item;
import app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecordListCodec8 extends ServerConnectionCommandImplementation {

    public static final RecordListCodec8 INSTANCE = new RecordListCodec8();

    private RecordListCodec8() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteArrayOutputStream buf = new ByteWriter.BufferedByteStream();
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());

        int count = reader.readShort();
        // The list is presized to count, so adding entries does not regrow it.
        List<Item> entries = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            byte[] entryRaw = reader.readBytes();
            // Each entry is its own block, so the field reads below move only this inner reader
            // and never the outer one.
            ByteReader r = new ByteReader(entryRaw);

            Item entry = new Item();
            // Field order within a block: two short strings, two strings, an int date, a string, a
            // text whose length comes from readMedium, then a boolean.
            r.readShortString();
            r.readShortString();
            r.readString();
            r.readString();
            StringUtils.toDate(r.readInt());
            r.readString();
            r.readUtf8(r.readMedium());
            r.readBoolean();

            entries.add(entry);
        }

        output.getConnectionCommand().setResult(entries);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) { return true; }
}
