package image.transform;

/**
 * Integer square root helpers for ImageScaler.distance.
 */
public final class AppState {

    /**
     * Entry i is 16 times the square root of i, rounded down: 0, 16, 22, 27, 32, ...
     */
    public static final int[] SQRT_TABLE = new int[256];

    static {
        for (int i = 0; i < SQRT_TABLE.length; i++)
            SQRT_TABLE[i] = (int) Math.floor(16 * Math.sqrt(i));
    }

    /**
     * Corrects an estimate of the square root of value to the exact root rounded down: 71 for
     * 5041 to 5183.
     */
    public static int refine(int value, int root) {
        while (root > 0 && (long) root * root > value)
            root--;
        while ((long) (root + 1) * (root + 1) <= value)
            root++;
        return root;
    }
}
