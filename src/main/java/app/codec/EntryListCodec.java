package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import messages.DecodeOutput;
import messages.CheckInput;
import app.view.ViewInflater;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends a list of strings the same way MessageListCodec does. Decodes a var-int count of invite
 * blocks.
 */
public final class EntryListCodec extends AbstractCodec {
    public static final EntryListCodec INSTANCE = new EntryListCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall action) {
        @SuppressWarnings("unchecked")
        List<String> items = (List<String>) action.token;
        ByteWriter w = new ByteWriter();
        Iterator iterator = ViewInflater.beginList(items, w);
        while (iterator.hasNext()) {
            w.writeShortString((String) iterator.next());
        }
        byte[] bytes = w.buffer.toByteArray();
        return new LoggingInterceptor(bytes, true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) throws IOException {
        ByteReader reader = new ByteReader(input.payload());
        ArrayList<DataStore.Invite> invites = new ArrayList<>();
        // A count of zero skips the loop and yields an empty list.
        for (int remaining = reader.readUnsignedVarInt(); remaining > 0; remaining--) {
            // The whole block is consumed, so unread bytes in one invite never shift the next
            // entry.
            byte[] entry = reader.readVarBytes();
            ByteReader entryReader = new ByteReader(entry);
            DataStore.Invite invite = null;
            // An empty block yields no invite and is dropped, so the list can be shorter than the
            // count.
            if (entryReader.hasRemaining()) {
                DataStore.Invite parsed = new DataStore.Invite();
                parsed.id = entryReader.readShortString();
                parsed.name = entryReader.readVarString();
                parsed.code = entryReader.readShortString();
                parsed.accepted = entryReader.readBoolean();
                // The date is a 4-byte int converted by StringUtils.fromTimestamp.
                parsed.date = StringUtils.fromTimestamp(entryReader.readInt());
                invite = parsed;
            }
            if (invite != null) {
                invites.add(invite);
            }
        }
        input.call.result = invites;
    }
}
