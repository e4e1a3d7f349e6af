package app.codec;

import app.view.ViewInflater;
import app.message.CheckInput;
import app.message.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a list of short strings and decodes inbox entries, each with a nested item list.
 */
public final class GroupListCodec4 extends AbstractCodec<List<String>, List<DataStore.Inbox>> {
    public static final GroupListCodec4 INSTANCE = new GroupListCodec4();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<List<String>, List<DataStore.Inbox>> pendingCall) {
        List<String> list = pendingCall.token;
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        Iterator it = ViewInflater.writeCount(list, byteWriter);
        while (it.hasNext()) {
            byteWriter.writeShortString((String) it.next());
        }
        return new LoggingInterceptor(byteWriter.buffer.toByteArray(), true);
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) throws IOException {
        ByteArrayUtils.ByteReader byteReader = new ByteArrayUtils.ByteReader(decodeOutput.payload());
        ArrayList arrayList = new ArrayList();
        // Inbox count. Each inbox arrives as its own var-length blob.
        int readUnsignedVarInt = byteReader.readUnsignedVarInt();
        for (int i = 0; i < readUnsignedVarInt; i++) {
            byte[] readVarBytes = byteReader.readVarBytes();
            ByteArrayUtils.ByteReader inboxReader = new ByteArrayUtils.ByteReader(readVarBytes);
            DataStore.Inbox inbox = null;
            // An empty blob means no inbox. It is skipped, so the result can be shorter than the
            // count.
            if (inboxReader.hasRemaining()) {
                DataStore.Inbox parsed = new DataStore.Inbox();
                // Field order: short-string id, int date, read flag, title, text, then the item
                // blob.
                parsed.id = inboxReader.readShortString();
                parsed.date = StringUtils.toDate(inboxReader.readInt());
                parsed.read = inboxReader.readBoolean();
                parsed.title = inboxReader.readVarString();
                parsed.text = inboxReader.readVarString();
                byte[] itemBytes = inboxReader.readVarBytes();
                // Unlike the grant tags in ProfileListCodec2, items is always a list. It is empty
                // when the blob is empty or its count is zero.
                ArrayList items = new ArrayList();
                ByteArrayUtils.ByteReader itemReader = new ByteArrayUtils.ByteReader(itemBytes);
                if (itemReader.hasRemaining()) {
                    // Items carry a var-int count instead of being read until the blob runs out.
                    int itemCount = itemReader.readUnsignedVarInt();
                    // readItem reads one entry into the list and returns the next index
                    for (int j = 0; j < itemCount; j = ViewInflater.readItem(itemReader, items, j, 1)) {
                    }
                }
                parsed.items = items;
                inbox = parsed;
            }
            if (inbox != null) {
                arrayList.add(inbox);
            }
        }
        decodeOutput.call.result = arrayList;
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        return true;
    }
}
