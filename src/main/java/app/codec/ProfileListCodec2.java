/*
 * Sends a list of string ids and decodes the reply into DataStore.Grant records, each carrying
 * optional lists of bunch reference strings and of DataStore.Hold records. The request is whatever
 * ViewInflater.writeCount adds to the writer, followed by each id as a short string. The reply has
 * an unsigned var-int count and one var-length blob per grant. Inside a grant, the two lists are
 * themselves blobs with no count and are read until they run out. Empty blobs at the grant and
 * hold level are dropped, and an empty list blob leaves that list null.
 */
package app.codec;

import app.view.ViewInflater;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProfileListCodec2 extends ServerConnectionCommandImplementation {
    public static final ProfileListCodec2 INSTANCE = new ProfileListCodec2();

    private ProfileListCodec2() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        List<String> list = ((List<String>) pendingCall.getParameters());
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        // The elements of the iterator that writeCount returns are written as short strings, in
        // iteration order.
        Iterator it = ViewInflater.writeCount(list, byteWriter);
        while (it.hasNext()) {
            // A non-string element fails at this cast with ClassCastException.
            byteWriter.writeShortString((String) it.next());
        }
        return new ServerConnectionCommandInfo(byteWriter.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.getData());
        ArrayList grants = new ArrayList();
        // A count of zero gives an empty grant list.
        int count = byteReader.readUnsignedVarInt();
        for (int i = 0; i < count; i++) {
            byte[] grantBytes = byteReader.readVarBytes();
            // Each grant is read through its own reader, so its size cannot shift where the next
            // grant starts.
            ByteArrayUtils.ByteReader grantReader = new ByteArrayUtils.ByteReader(grantBytes);
            DataStore.Grant grant = null;
            // A grant blob with no bytes yields no grant, so the result can be shorter than the
            // count.
            if (grantReader.hasRemaining()) {
                DataStore.Grant parsed = new DataStore.Grant();
                // Field order: short-string id, three var strings, installed, bunch reference blob, active,
                // date, hold blob.
                parsed.id = grantReader.readShortString();
                parsed.reference = grantReader.readVarString();
                parsed.name = grantReader.readVarString();
                parsed.comment = grantReader.readVarString();
                // installed is read between the comment and the bunch reference blob; active comes
                // only after that blob.
                parsed.installed = grantReader.readBoolean();
                // The bunch references arrive as one nested blob, and its length prefix fixes
                // where the active flag starts.
                byte[] tagBytes = grantReader.readVarBytes();
                ByteArrayUtils.ByteReader tagReader = new ByteArrayUtils.ByteReader(tagBytes);
                ArrayList tags = null;
                // An empty bunch reference blob leaves the list null, not an empty list. Otherwise var strings are
                // read until the blob runs out; the blob carries no count.
                if (tagReader.hasRemaining()) {
                    tags = new ArrayList();
                    while (tagReader.hasRemaining()) {
                        // Each pass consumes one var string; a blob holding two strings gives a
                        // list of two.
                        tags.add(tagReader.readVarString());
                    }
                }
                parsed.bunchReferences = tags;
                parsed.active = grantReader.readBoolean();
                // The grant's state date comes from readDate directly, not from an int passed to
                // StringUtils.toDate.
                parsed.stateDate = grantReader.readDate();
                byte[] holdListBytes = grantReader.readVarBytes();
                ArrayList holds = null;
                ByteArrayUtils.ByteReader holdListReader = new ByteArrayUtils.ByteReader(holdListBytes);
                // Holds follow the same rule as bunch references: null when the blob is empty, otherwise read
                // until it runs out. Each hold is its own blob, and empty hold blobs are dropped.
                if (holdListReader.hasRemaining()) {
                    holds = new ArrayList();
                    while (holdListReader.hasRemaining()) {
                        // Each hold is a var-length blob inside the hold list blob, so the loop
                        // advances by one hold per pass.
                        byte[] holdBytes = holdListReader.readVarBytes();
                        ByteArrayUtils.ByteReader holdReader = new ByteArrayUtils.ByteReader(holdBytes);
                        DataStore.Hold hold = null;
                        // A zero-length hold blob leaves hold null and adds nothing. For example,
                        // a hold list of three blobs with one empty gives two holds.
                        if (holdReader.hasRemaining()) {
                            hold = new DataStore.Hold();
                            // Hold fields: short-string id, date, then the comment and the five
                            // levels as var strings, in this order.
                            hold.id = holdReader.readShortString();
                            // The hold date is read with readDate as well, right after the id.
                            hold.date = holdReader.readDate();
                            hold.comment = holdReader.readVarString();
                            hold.level1 = holdReader.readVarString();
                            hold.level2 = holdReader.readVarString();
                            hold.level3 = holdReader.readVarString();
                            hold.level4 = holdReader.readVarString();
                            hold.level5 = holdReader.readVarString();
                        }
                        DataStore.Hold parsedHold = hold;
                        if (hold != null) {
                            holds.add(parsedHold);
                        }
                    }
                }
                // holds is null when the hold list blob was empty. Otherwise it is a list, which
                // is itself empty if every hold blob was empty.
                parsed.holds = holds;
                grant = parsed;
            }
            // Only grants actually parsed are added, so the result never contains null.
            if (grant != null) {
                grants.add(grant);
            }
        }
        // The stored result is the list of grants in wire order.
        decodeOutput.getConnectionCommand().setResult(grants);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
