/*
 * Sends a list of strings as short strings and decodes the reply into a list of Milestone records.
 * The iterator over the parameters comes from ViewInflater.iteratorFor, which also receives the
 * writer. The reply is a var-int count followed by one var-length blob per milestone. Empty blobs
 * are skipped, and the resulting list is set as the command result.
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
import app.util.StringUtils;
import app.util.DataStore.Milestone;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.view.ViewInflater;

public final class ItemListCodec5 extends ServerConnectionCommandImplementation {
    public static final ItemListCodec5 INSTANCE = new ItemListCodec5();

    private ItemListCodec5() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // Parameters must be a List of String; another type fails this cast.
        List<String> items = (List<String>) pendingCall.getParameters();
        ByteWriter w = new ByteWriter();
        // The iterator comes from iteratorFor, which is handed the writer too. Each string it
        // yields is written with writeShortString in iteration order.
        Iterator<String> it = ViewInflater.iteratorFor(items, w);
        while (it.hasNext()) {
            w.writeShortString(it.next());
        }
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader r = new ByteReader(output.getData());
        List<Milestone> milestones = new ArrayList<>();
        int n = r.readUnsignedVarInt();
        for (int i = 0; i < n; i++) {
            // Each milestone is parsed from its own blob, so the outer reader advances one whole
            // entry at a time.
            byte[] item = r.readVarBytes();
            ByteReader r2 = new ByteReader(item);
            Milestone v = null;
            // An empty blob produces no milestone, so the result can hold fewer than n entries.
            if (r2.hasRemaining()) {
                Milestone v2 = new Milestone();
                v = v2;
                // The order is stripId, reference and objectId as var strings, then the state date
                // as an int converted by StringUtils.toDate.
                v2.stripId = r2.readVarString();
                v.reference = r2.readVarString();
                v.objectId = r2.readVarString();
                v.stateDate = StringUtils.toDate(r2.readInt());
            }
            if (v != null) {
                milestones.add(v);
            }
        }
        output.getConnectionCommand().setResult(milestones);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
