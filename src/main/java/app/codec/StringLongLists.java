/*
 * Pairs a list of strings with a list of longs; no behaviour.
 */
package app.codec;

import java.util.List;

public final class StringLongLists {
    public List<String> strings;
    public List<Long> longs;

    public StringLongLists() {
        throw null;
    }

    public StringLongLists(int unused) {}
}
