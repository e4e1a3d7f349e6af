/*
 * Decodes bytes into a list of Attachment2 items. The input is a count followed by that many
 * length-prefixed entries. Each entry holds a name, a kind and a nested payload whose single field
 * depends on the kind.
 */
package app.model2;

import app.util.ByteArrayUtils.ByteReader;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ItemBundle {

    public List<Attachment2> items;

    public static ArrayList parse(byte[] data) throws IOException {
        ByteReader reader = new ByteReader(data);

        // Empty input gives null, not an empty list.
        if (!reader.hasRemaining()) return null;

        ArrayList items = new ArrayList();
        int count = reader.readUnsignedVarInt();
        for (int i = 0; i < count; i++) {
            byte[] entry = reader.readVarBytes();
            Attachment2 item = null;


            ByteReader rr = new ByteReader(entry);
            // An empty entry produces no item and is skipped, so the result can be shorter than
            // count.
            if (rr.hasRemaining()) {
                item = new Attachment2();
                item.name = rr.readVarString();
                item.kind = rr.readVarInt();

                byte[] bytes = rr.readVarBytes();
                ByteReader rrr = new ByteReader(bytes);
                if (rrr.hasRemaining()) {
                    // Kind 1 reads mimeType, 2 reads size, 3 reads an int converted to addedDate,
                    // and 4 reads synced. Other kinds, or an empty payload, leave those fields
                    // unset.
                    int t = item.kind;
                    if (t == 1) {
                        item.mimeType = rrr.readVarString();
                    } else if (t == 2) {
                        item.size = rrr.readVarInt();
                    } else if (t == 3) {
                        item.addedDate = StringUtils.toDate(rrr.readInt());
                    } else if (t == 4) {
                        item.synced = rrr.readBoolean();
                    }
                }
            }

            if (item != null) items.add(item);
        }
        return items;
    }

}
