/*
 * Arithmetic in a binary finite field, given a primitive value and a size that is a power of two.
 * The constructor fills exponent and logarithm tables, so multiply and inverse become table
 * lookups. FIELD_256 is the shared 256-element instance.
 */
package math.galois;

import app.dispatch.GaloisPolynomial;

public final class GaloisField {
    public static final GaloisField FIELD_256;

    public final int[] expTable;

    public final int generatorBase;

    public final int[] logTable;

    public final GaloisPolynomial onePoly;
    public final int primitive;
    public final int size;
    public final GaloisPolynomial zeroPoly;
    static {
        new GaloisField(4201, 4096, 1);
        new GaloisField(1033, 1024, 1);
        new GaloisField(67, 64, 1);
        new GaloisField(19, 16, 1);
        FIELD_256 = new GaloisField(285, 256, 0);
        new GaloisField(301, 256, 1);
    }
    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];

        int x = 1;
        // Each step doubles x, and on reaching size it is reduced by XOR with primitive and masked
        // to size-1 bits. Example for (19, 16): 1, 2, 4, 8, then 16 becomes 3.
        for (int i = 0; i < size; i++) {
            this.expTable[i] = x;
            x *= 2;
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }
        // logTable[0] is never written, because zero has no logarithm; this is why inverse and
        // multiply handle zero first.
        for (int i = 0; i < size - 1; i++) {
            this.logTable[this.expTable[i]] = i;
        }
        this.zeroPoly = new GaloisPolynomial(this, new int[]{0});
        this.onePoly = new GaloisPolynomial(this, new int[]{1});
    }
    public final int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // The inverse of a is exp[(size-1) - log a]. For example, in GF(16) with 19, a = 2 has log
        // 1, which gives exp[14] = 9, and 2 times 9 reduces to 1.
        return this.expTable[(this.size - this.logTable[a]) - 1];
    }
    public final int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Logs add modulo size-1; for example, in that field 3 (log 4) times 5 (log 8) gives
        // exp[12] = 15.
        return this.expTable[(this.logTable[a] + this.logTable[b]) % (this.size - 1)];
    }
    @Override
    public final String toString() {
        // FIELD_256 prints as GF(0x11d,256).
        return "GF(0x" + Integer.toHexString(this.primitive) + ',' + this.size + ')';
    }
}
