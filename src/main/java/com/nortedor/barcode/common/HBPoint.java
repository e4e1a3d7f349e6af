package com.nortedor.barcode.common;

/**
 * An integer pixel position in the bitmap, as found by the PDF417 detector.
 */
public final class HBPoint {
    private final int x;
    private final int y;

    public HBPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
