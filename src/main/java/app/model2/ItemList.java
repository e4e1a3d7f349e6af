/*
 * Parses a run of length-prefixed blocks into ListItem objects and grows the list on demand. Each
 * item keeps a back-reference to its list and its position in it.
 */
package app.model2;

import app.util.ByteArrayUtils.ByteReader;

import java.io.IOException;
import java.util.ArrayList;

public final class ItemList {

    public final ArrayList<ListItem> items = new ArrayList<>();

    public static ItemList parse(byte[] data) {
        ItemList list = new ItemList();
        ByteReader reader = new ByteReader(data);

        while (true) {
            ByteReader itemReader;
            boolean has;
            try {
                // A read failure on the outer stream ends parsing and keeps the items read so far.
                if (!reader.hasRemaining()) break;
                byte[] itemBytes = reader.readVarBytes();
                itemReader = new ByteReader(itemBytes);
                has = itemReader.hasRemaining();
            } catch (IOException e) {
                break;
            }

            ListItem item = null;
            if (has) {
                item = new ListItem(list);
                // A failure inside an item still keeps it, with whatever of code and label was
                // read.
                try {
                    item.code = itemReader.readNullableLong();
                    item.label = itemReader.readVarString();
                } catch (IOException ignored) {
                }
            }

            // Empty blocks are skipped, so index counts only stored items.
            if (item == null) continue;

            item.index = list.items.size();
            list.items.add(item);
        }

        return list;
    }

    public final ListItem getItem(int index) {
        // Valid indexes run from 0 to size. Asking for exactly size appends a new item and returns
        // it; for example, with 2 items getItem(2) adds a third and getItem(3) returns null.
        if (index < 0) return null;
        ArrayList items = this.items;
        if (index > items.size()) return null;
        if (index == items.size()) {
            ListItem newItem = new ListItem(this);
            newItem.index = index;
            this.items.add(newItem);
        }
        return (ListItem) this.items.get(index);
    }

    public final boolean isComplete() {
        ArrayList items = this.items;
        // Only the first item is checked: true for an empty list or when item 0 has no code and a
        // blank label.
        if (items.isEmpty()) return true;
        ListItem first = (ListItem) items.get(0);
        return first.isUnset();
    }
}
