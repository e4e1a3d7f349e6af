/*
 * Each instance builds exponent and logarithm tables, so multiply and inverse become table
 * lookups; INSTANCE is a shared ready-built instance.
 */
package app.math;

import dispatch.Polynomial;

// Arithmetic in the prime field GF(929); the exp/log tables use 3 as generator
public final class GaloisField {

    public static final GaloisField INSTANCE = new GaloisField();

    public final int[] expTable;
    public final int[] logTable;
    public final Polynomial zero;
    public final Polynomial one;

    public GaloisField() {
        this.expTable = new int[929];
        this.logTable = new int[929];
        int i;
        int n;
        for (i = 0, n = 1; i < 929; ++i, n = n * 3 % 929) {
            this.expTable[i] = n;
        }
        for (i = 0; i < 928; ++i) {
            this.logTable[this.expTable[i]] = i;
        }
        this.zero = new Polynomial(this, new int[]{0});
        this.one = new Polynomial(this, new int[]{1});
    }

    public final int add(final int n, final int n2) {
        return (n + n2) % 929;
    }

    /**
     * For n = 1, logTable[1] is 0, so this reads expTable[928], which is 3^928 mod 929 = 1. That
     * extra slot is why the tables hold 929 entries.
     */
    public final int inverse(final int n) {
        if (n == 0) {
            throw new ArithmeticException();
        }
        return this.expTable[928 - this.logTable[n]];
    }

    public final int multiply(int n, final int n2) {
        if (n == 0 || n2 == 0) {
            return 0;
        }
        // Log sums reach at most 927 + 927, and taking them mod 928 keeps the index in range. For
        // example, 3·3 gives logs 1 + 1 = 2, and expTable[2] = 9.
        n = this.logTable[n] + this.logTable[n2];
        return this.expTable[n % 928];
    }
}
