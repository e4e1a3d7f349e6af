/*
 * Sends a list of strings and decodes the reply into DataStore.Ticket3 objects passed to
 * setResult. The reply starts with a string-table block, which is a var-int count of var strings.
 * After it comes a var-int count of entry blocks. Each non-empty entry resolves its text fields
 * and recipients through the shared StringTable, so the table must be read in full before any
 * entry. Empty entry blocks are skipped.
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
import app.lookup.StringTable;
import app.view.ViewInflater;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ItemListCodec2 extends ServerConnectionCommandImplementation {
    public static final ItemListCodec2 INSTANCE = new ItemListCodec2();

    private ItemListCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand action) {
        ByteWriter w = new ByteWriter();
        // The parameter must be a List. The writer goes to beginList before the strings are
        // written, so anything it writes precedes them.
        Iterator iterator = ViewInflater.beginList((List) action.getParameters(), w);
        while (iterator.hasNext()) {
            w.writeShortString((String) iterator.next());
        }
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader r = new ByteReader(input.getData());
        ArrayList<DataStore.Ticket3> tickets = new ArrayList<>();
        // The table block is decoded through r2, so the outer reader r moves only by what
        // readVarBytes consumed and then sits at the entry count.
        byte[] tableBytes = r.readVarBytes();
        ByteReader r2 = new ByteReader(tableBytes);
        List<String> parts = null;
        // An empty table block leaves parts null, and StringTable then receives null.
        if (r2.hasRemaining()) {
            int partCount = r2.readUnsignedVarInt();
            // The list is sized to partCount, and a negative value would make the ArrayList
            // constructor throw IllegalArgumentException.
            parts = new ArrayList<>(partCount);
            for (int i = 0; i < partCount; i++) {
                String part = r2.readVarString();
                parts.add(part);
            }
        }
        // strings in the entries are indexes into this table
        StringTable table = new StringTable(parts);
        // count only bounds the loop, so a count of 4 where one block is empty gives three
        // tickets.
        int count = r.readUnsignedVarInt();
        for (int remaining = count; remaining > 0; remaining--) {
            byte[] entry = r.readVarBytes();
            ByteReader r3 = new ByteReader(entry);
            DataStore.Ticket3 ticket = null;
            if (r3.hasRemaining()) {
                DataStore.Ticket3 parsed = new DataStore.Ticket3();
                // id, creator, reply-to id, subject and body are var-int indexes resolved through
                // stringAt. Only the date is a plain 4-byte int.
                int idIndex = r3.readVarInt();
                // Every index here goes through table.lookup, so the meaning of each field depends
                // on the table read above.
                String id = table.lookup(idIndex);
                parsed.id = id;
                String title = table.lookup(r3.readVarInt());
                parsed.creatorMailUserId = title;
                // The date sits between the creator index and the reply-to index, so moving this
                // read would shift every field after it.
                parsed.createDate = StringUtils.fromTimestamp(r3.readInt());
                parsed.inReplyToId = table.lookup(r3.readVarInt());
                parsed.subject = table.lookup(r3.readVarInt());
                parsed.body = table.lookup(r3.readVarInt());
                // The recipients block holds two index lists, each with its own count. The first list
                // gives carbonCopy 0 and the second carbonCopy 1. Example: counts 2 and 1 give three
                // recipients with carbonCopy 0, 0, 1.
                byte[] itemsVar = r3.readVarBytes();
                ArrayList<DataStore.Count> list2 = new ArrayList<>();
                ByteReader r7 = new ByteReader(itemsVar);
                // An empty recipients block leaves recipients as an empty list, not null. countB
                // is read only after all countA indexes have been consumed.
                if (r7.hasRemaining()) {
                    int countA = r7.readUnsignedVarInt();
                    for (int t = 0; t < countA; t++) {
                        String name = table.lookup(r7.readVarInt());
                        DataStore.Count ac = new DataStore.Count();
                        ac.mailUserId = name;
                        ac.carbonCopy = 0;
                        list2.add(ac);
                    }
                    int countB = r7.readUnsignedVarInt();
                    for (int t = 0; t < countB; t++) {
                        String name = table.lookup(r7.readVarInt());
                        DataStore.Count ac = new DataStore.Count();
                        ac.mailUserId = name;
                        ac.carbonCopy = 1;
                        list2.add(ac);
                    }
                }
                // recipients is set whether or not the block had bytes. The flags after it come
                // from r3, which has already moved past the whole block, so how the block is
                // parsed cannot shift them.
                parsed.recipients = list2;
                // Four boolean flags follow the recipients block in this fixed order.
                parsed.important = r3.readBoolean();
                parsed.starred = r3.readBoolean();
                parsed.replied = r3.readBoolean();
                parsed.read = r3.readBoolean();
                ticket = parsed;
            }
            if (ticket != null) {
                tickets.add(ticket);
            }
        }
        input.getConnectionCommand().setResult(tickets);
        return true;
    }
}
