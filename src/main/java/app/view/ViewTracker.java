/*
 * Pairs a View, cast from the given ViewHost, with a dirty flag that starts false and a version
 * counter that starts at 0.
 */
package app.view;

import android.view.View;

public final class ViewTracker {

    public boolean dirty = false;

    public final View view;

    public int version = 0;

    public ViewTracker(ViewHost host) {
        this.view = (View) host;
    }
}
