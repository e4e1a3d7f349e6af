package app.codec;

import app.util.Pair;
import java.util.List;

/**
 * Token type for PairListEncoder. items must be set before encoding.
 */
public final class PairHolder {
    public List<Pair<String, String>> items;

    // not usable; instances come from the int constructor
    public PairHolder() {
        throw null;
    }

    public PairHolder(int i) {
    }
}
