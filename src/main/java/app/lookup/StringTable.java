package app.lookup;

import java.util.List;

/**
 * The string table that a reply sends ahead of its entries; the entries then name strings by their
 * index in it. A reply with an empty table block hands in null.
 */
public final class StringTable {
    public final List<String> strings;

    public StringTable(List<String> strings) {
        this.strings = strings;
    }

    /** The string at the index, or null when there is no table or no such entry. */
    public final String lookup(int index) {
        return strings == null || index < 0 || index >= strings.size() ? null : strings.get(index);
    }
}
