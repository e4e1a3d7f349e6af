/*
 * Sends a list of string ids and decodes the reply into a list of DataStore.Inbox records. The
 * request is whatever ViewInflater.writeCount puts in the writer, followed by each element of the
 * iterator it returns, written as a short string. The reply is an unsigned var-int count, then one
 * var-length blob per inbox. An empty blob is skipped, so the result may hold fewer inboxes than
 * the count. Each inbox blob ends with its own nested blob of category ids, which
 * ViewInflater.readItem decodes.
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
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GroupListCodec4 extends ServerConnectionCommandImplementation {
    public static final GroupListCodec4 INSTANCE = new GroupListCodec4();

    private GroupListCodec4() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        List<String> list = ((List<String>) pendingCall.getParameters());
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        // writeCount receives both the list and the writer and returns the iterator the loop below
        // drains, so the ids land after whatever it wrote.
        Iterator it = ViewInflater.writeCount(list, byteWriter);
        while (it.hasNext()) {
            // Each element is cast to String, so a non-string element fails here with
            // ClassCastException.
            byteWriter.writeShortString((String) it.next());
        }
        return new ServerConnectionCommandInfo(byteWriter.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.getData());
        ArrayList inboxes = new ArrayList();
        // A count of zero yields an empty result list.
        int count = byteReader.readUnsignedVarInt();
        for (int i = 0; i < count; i++) {
            byte[] inboxBytes = byteReader.readVarBytes();
            // Each inbox is read through its own reader, so its length cannot shift where the next
            // inbox starts.
            ByteArrayUtils.ByteReader inboxReader = new ByteArrayUtils.ByteReader(inboxBytes);
            DataStore.Inbox inbox = null;
            // A zero-length blob produces no inbox. For example, a count of 3 where the second
            // blob is empty yields a list of two inboxes.
            if (inboxReader.hasRemaining()) {
                DataStore.Inbox parsed = new DataStore.Inbox();
                // Field order: short-string id, int state date, active flag, name, status, then the category id
                // blob.
                parsed.id = inboxReader.readShortString();
                parsed.stateDate = StringUtils.toDate(inboxReader.readInt());
                parsed.active = inboxReader.readBoolean();
                parsed.name = inboxReader.readVarString();
                parsed.status = inboxReader.readVarString();
                byte[] itemBytes = inboxReader.readVarBytes();
                ArrayList items = new ArrayList();
                ByteArrayUtils.ByteReader itemReader = new ByteArrayUtils.ByteReader(itemBytes);
                // An empty category blob leaves categoryIds as an empty list, not null, and no
                // count is read in that case.
                if (itemReader.hasRemaining()) {
                    // The loop calls readItem until its returned index reaches this count.
                    int itemCount = itemReader.readUnsignedVarInt();
                    // readItem reads one entry into the list and returns the next index
                    for (int j = 0; j < itemCount; j = ViewInflater.readItem(itemReader, items, j, 1)) {
                    }
                }
                parsed.categoryIds = items;
                inbox = parsed;
            }
            // Only parsed inboxes are added, which keeps nulls out of the result.
            if (inbox != null) {
                inboxes.add(inbox);
            }
        }
        decodeOutput.getConnectionCommand().setResult(inboxes);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
