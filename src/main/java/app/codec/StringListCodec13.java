/*
 * Sends a list of strings and decodes the reply into a list of DataStore.Entitlement objects,
 * which becomes the command result. The request is built by writing each item as a short string,
 * walking the list through an iterator from ViewInflater.iteratorFor. The reply is a count
 * followed by one length-prefixed block per entitlement. Each block is read with its own reader,
 * and empty blocks are left out.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.view.ViewInflater;

public final class StringListCodec13 extends ServerConnectionCommandImplementation {
    public static final StringListCodec13 INSTANCE = new StringListCodec13();

    private StringListCodec13() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        // Every element must be a String. The cast on each item fails for any other type.
        List items = (List) call.getParameters();
        ByteWriter writer = new ByteWriter();
        Iterator iterator = ViewInflater.iteratorFor(items, writer);

        while (iterator.hasNext()) {
            // Items are written in the order the iterator returns them, so the server receives
            // them in that order.
            writer.writeShortString((String) iterator.next());
        }

        return new ServerConnectionCommandInfo(writer.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        ArrayList entitlements = new ArrayList();
        // The count is a variable-length unsigned int. A count of 0 gives an empty result list.
        int count = reader.readUnsignedVarInt();

        for (int index = 0; index < count; ++index) {
            // Each entry is its own length-prefixed block, so the outer reader moves to the next
            // entry whatever the entry holds.
            byte[] entryBytes = reader.readVarBytes();
            ByteReader entryReader = new ByteReader(entryBytes);
            DataStore.Entitlement entitlement = null;

            // An empty block leaves the entitlement null, and it is not added to the list.
            if (entryReader.hasRemaining()) {
                entitlement = new DataStore.Entitlement();
                // The three ids are short strings read in wire order. Changing their order would
                // mix up the ids.
                entitlement.id = entryReader.readShortString();
                entitlement.missionOccurrenceId = entryReader.readShortString();
                entitlement.missionTaskTemplateId = entryReader.readShortString();
                // The int fields are dates in seconds, and the skip comment is read as a variable-length
                // string between them, in wire order.
                entitlement.completeDate = StringUtils.intToString(entryReader.readInt());
                entitlement.skipComment = entryReader.readVarString();
                entitlement.skipDate = StringUtils.intToString(entryReader.readInt());
                // A boolean flag comes between the skip date and the state date.
                entitlement.active = entryReader.readBoolean();
                entitlement.stateDate = StringUtils.intToString(entryReader.readInt());
            }

            if (entitlement != null) {
                entitlements.add(entitlement);
            }
        }

        // The result list can be shorter than count when some blocks are empty.
        output.getConnectionCommand().setResult(entitlements);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
