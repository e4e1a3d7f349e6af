/*
 * Scrolls a ListView so the row at a given adapter position is centred vertically. It does nothing
 * if that row has no laid-out child view; it keeps no state beyond the list and position.
 */
package com.nortedor.mpost.ui2;

import android.view.View;
import android.widget.ListView;

public final class CenterItemScrollRunnable implements Runnable {
    public final ListView listView;
    public final int position;

    public CenterItemScrollRunnable(ListView view, int p) {
        listView = view;
        position = p;
    }

    @Override
    public void run() {
        ListView view = listView;
        int pp = position;

        int first = view.getFirstVisiblePosition() - view.getHeaderViewsCount();
        int inc = pp - first;
        if (inc >= 0 && inc < view.getChildCount()) {
            View v = view.getChildAt(inc);
            int viewHeight = view.getHeight();
            int childHeight = v.getHeight();
            // Row height is capped at the list height so the offset never goes negative. List 800
            // and row 200 give (800 - 200) / 2 = 300; a 1000-tall row gives 0 and is aligned to
            // the top.
            int height = (viewHeight - (childHeight > viewHeight? viewHeight: childHeight)) / 2;
            view.setSelectionFromTop(pp, height);
        }
    }
}
