/*
 * Mutable pair of ints with no behavior of its own.
 */
package app.model2;

public final class IntPair {
    public int first;

    public int second;

    public IntPair() {
    }

    public IntPair(int i) {
    }
}
