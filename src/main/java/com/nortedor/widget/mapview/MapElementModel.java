package com.nortedor.widget.mapview;

/**
 * One element placed on a map image: an id and its position (x0, y0) on the map.
 */
public abstract class MapElementModel {
    protected final String id;
    protected final float x0;
    protected final float y0;

    public MapElementModel(String id, float x0, float y0) {
        this.id = id;
        this.x0 = x0;
        this.y0 = y0;
    }

    public String getId() {
        return id;
    }

    public float getX0() {
        return x0;
    }

    public float getY0() {
        return y0;
    }
}
