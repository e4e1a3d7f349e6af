/*
 * Mutable holder for IntPairListHandler's request: a seq int and a list of (integer, flag) pairs.
 */
package app.codec;

import app.util.Pair;
import java.util.List;

public final class RankedPairs {

    public int seq;
    public List<Pair<Integer, Boolean>> masks;

    public RankedPairs() {
        throw null;
    }

    public RankedPairs(int value) {
    }
}
