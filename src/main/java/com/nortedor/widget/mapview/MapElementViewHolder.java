/*
 * Holds the view for one map element and positions it inside a FrameLayout from the element's base
 * coordinates. bind copies the element's id and base position. scaleMargin turns that position
 * into left and top margins for the current scale.
 */
package com.nortedor.widget.mapview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.nortedor.mpost.LegacyTools;

public class MapElementViewHolder<T extends MapElementModel> {

    protected Context context;
    protected View view;
    protected String id_2;
    protected float x0;
    protected float y0;


    public MapElementViewHolder(View view) {
        this.view = view;
        this.context = view.getContext();
    }

    public String getId() { return id_2; }

    public void bind(T model) {
        this.id_2 = model.getId();
        this.x0 = model.getX0();
        this.y0 = model.getY0();
    }

    public void scaleMargin(float scaleX, float scaleY) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The view must have FrameLayout params. Each scaled coordinate has a fixed
        // dipToPixel(24f) subtracted: x0 of 200 at scale 0.5 gives a left margin of 100 minus that
        // offset.
        lp.leftMargin = (int) (x0 * scaleX) - LegacyTools.dipToPixel(24f);
        lp.topMargin = (int) (y0 * scaleY) - LegacyTools.dipToPixel(24f);
        view.setLayoutParams(lp);
    }
    public View getView() {
        return view;
    }

}
