/*
 * Sends a list of strings as short strings and decodes the reply into a list of Quote2 entries.
 * The reply is a var-int count and one var-length blob per entry. Each blob holds an id, a
 * reference, a name, an optional location blob and a state date. Empty entry blobs are skipped,
 * and the resulting list is set as the command result.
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
import app.util.DataStore.Location2;
import app.util.DataStore.Quote2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.view.ViewInflater;

public final class OptionalEntryListCodec extends ServerConnectionCommandImplementation {
    public static final OptionalEntryListCodec INSTANCE = new OptionalEntryListCodec();

    private OptionalEntryListCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // Parameters must be a List of String; another type fails this cast.
        List<String> items = (List<String>) pendingCall.getParameters();
        ByteWriter w = new ByteWriter();
        // The iterator comes from iteratorFor, which is also given the writer; each yielded string
        // is written as a short string.
        Iterator<String> it = ViewInflater.iteratorFor(items, w);
        while (it.hasNext()) {
            w.writeShortString(it.next());
        }
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader r = new ByteReader(output.getData());
        List<Quote2> list = new ArrayList<>();
        int n = r.readUnsignedVarInt();
        for (int i = 0; i < n; i++) {
            // Each entry gets its own reader, so the outer reader moves forward by whole blobs.
            byte[] item = r.readVarBytes();
            ByteReader r2 = new ByteReader(item);
            Quote2 q = null;
            // An empty blob yields no entry, so the list may be shorter than n.
            if (r2.hasRemaining()) {
                Quote2 q2 = new Quote2();
                q = q2;
                // The id is a short string, while reference and name are var strings.
                q2.id = r2.readShortString();
                q.reference = r2.readVarString();
                q.name = r2.readVarString();
                byte[] locationBytes = r2.readVarBytes();
                ByteReader r3 = new ByteReader(locationBytes);
                // An empty location blob leaves location null. Otherwise latitude is read before
                // longitude, both as doubles.
                Location2 location = null;
                if (r3.hasRemaining()) {
                    location = new Location2();
                    location.latitude = r3.readDouble();
                    location.longitude = r3.readDouble();
                }
                q.location = location;
                // The state date comes from readDate here rather than from toDate over an int, and
                // it must be read after the location blob.
                q.stateDate = r2.readDate();
            }
            if (q != null) {
                list.add(q);
            }
        }
        output.getConnectionCommand().setResult(list);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
