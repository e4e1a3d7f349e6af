/*
 * Public fields hold a list of strings and an enabled flag.
 */
package app.codec;

import java.util.List;

public final class StringListHolder2 {
    public List<String> values;
    public boolean enabled;

    public StringListHolder2() {
        throw null;
    }

    public StringListHolder2(int i) {}
}
