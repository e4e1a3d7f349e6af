/*
 * Sends a list of strings and decodes the reply into DataStore.Invite objects delivered through
 * setResult. The request is built by handing the writer to ViewInflater.beginList and then writing
 * each string the returned iterator yields with writeShortString. The reply holds a var-int count
 * followed by that many length-prefixed entry blocks, each decoded from its own reader.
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
import app.view.ViewInflater;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EntryListCodec extends ServerConnectionCommandImplementation {
    public static final EntryListCodec INSTANCE = new EntryListCodec();

    private EntryListCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand action) {
        @SuppressWarnings("unchecked")
        List<String> items = (List<String>) action.getParameters();
        ByteWriter w = new ByteWriter();
        // beginList gets the writer before any item is written, so whatever it writes comes ahead
        // of the strings.
        Iterator iterator = ViewInflater.beginList(items, w);
        while (iterator.hasNext()) {
            w.writeShortString((String) iterator.next());
        }
        byte[] bytes = w.buffer.toByteArray();
        return new ServerConnectionCommandInfo(bytes, true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader reader = new ByteReader(input.getData());
        ArrayList<DataStore.Invite> invites = new ArrayList<>();
        // The count sets how many blocks are read, but an empty block yields no invite, so the
        // list can be shorter: a count of 3 with one empty block gives two invites.
        for (int remaining = reader.readUnsignedVarInt(); remaining > 0; remaining--) {
            byte[] entry = reader.readVarBytes();
            ByteReader entryReader = new ByteReader(entry);
            DataStore.Invite invite = null;
            // Fields are read in wire order: short-string id, var-string name, short-string report
            // id, a boolean, then a 4-byte state date. Bytes left unread in a block do not move
            // the outer reader, because the block has its own reader.
            if (entryReader.hasRemaining()) {
                DataStore.Invite parsed = new DataStore.Invite();
                parsed.id = entryReader.readShortString();
                parsed.name = entryReader.readVarString();
                parsed.reportId = entryReader.readShortString();
                parsed.active = entryReader.readBoolean();
                parsed.stateDate = StringUtils.fromTimestamp(entryReader.readInt());
                invite = parsed;
            }
            if (invite != null) {
                invites.add(invite);
            }
        }
        input.getConnectionCommand().setResult(invites);
        return true;
    }
}
