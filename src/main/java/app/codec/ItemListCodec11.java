/*
 * Sends a list of strings and decodes the reply into DataStore.Change objects.
 * ViewInflater.writeCountIterator gets the writer before any name is written and returns the
 * iterator that the loop drains, so whatever it writes comes before the names, each sent as a
 * short string. The reply is a varint count of var-byte blocks, each decoded on its own reader.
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Codec that sends a list of names and decodes a list of changes.
 */
public final class ItemListCodec11 extends ServerConnectionCommandImplementation {

    public static final ItemListCodec11 INSTANCE = new ItemListCodec11();

    private ItemListCodec11() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        // This is an unchecked cast: a list holding anything but strings fails only later, at the
        // String cast inside the loop.
        List<String> items = (List<String>) token.getParameters();
        ByteWriter w = new ByteWriter();
        Iterator iterator = ViewInflater.writeCountIterator(items, w);
        while (iterator.hasNext()) {
            w.writeShortString((String) iterator.next());
        }
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        ByteReader r = new ByteReader(in.getData());
        List<DataStore.Change> result = new ArrayList<DataStore.Change>();
                int count = r.readUnsignedVarInt();
                for (int i = 0; i < count; i++) {
                    // Each entry is its own block, so a field read short or long here cannot
                    // misalign the next entry.
                    byte[] entry = r.readVarBytes();
                    DataStore.Change item = null;
                    ByteReader er = new ByteReader(entry);
                    // An empty block leaves item null and is dropped, so the result can be shorter
                    // than the count; for a count of 3 with one empty block, two changes are
                    // returned.
                    if (er.hasRemaining()) {
                        item = new DataStore.Change();
                        // Field order and the short or var string form of each field must match
                        // the sender exactly: id, firstname, lastname, languageId, affiliationId, roleId,
                        // active, stateDate.
                        item.id = er.readShortString();
                        item.firstname = er.readVarString();
                        item.lastname = er.readVarString();
                        item.languageId = er.readShortString();
                        item.affiliationId = er.readShortString();
                        item.roleId = er.readShortString();
                        item.active = er.readBoolean();
                        // The state date comes from a 4-byte int, kept as its epoch seconds in text.
                        item.stateDate = String.valueOf(er.readInt());
                    }
                    if (item != null) result.add(item);
                }
        // The list is the command's result even if every block was empty.
        in.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
