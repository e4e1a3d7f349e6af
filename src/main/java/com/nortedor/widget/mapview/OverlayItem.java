package com.nortedor.widget.mapview;

/**
 * One item placed over a map image: a key and its position (x, y) at scale 1.
 */
public abstract class OverlayItem {
    public final String key;
    public final float x;
    public final float y;

    public OverlayItem(String key, float x, float y) {
        this.key = key;
        this.x = x;
        this.y = y;
    }

    public String getKey() {
        return key;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
