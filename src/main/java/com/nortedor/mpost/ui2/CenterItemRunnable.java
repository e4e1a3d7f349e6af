/*
 * Scrolls a ListView so the row at a given adapter position sits near the middle, then either
 * triggers that row's choice handler or gives it keyboard focus, depending on whether the owning
 * adapter is in editing mode. The row's field type picks both the vertical offset and whether
 * focus is requested. Nothing happens unless the row is currently a laid-out child of the list.
 */
package com.nortedor.mpost.ui2;

import android.view.View;
import android.widget.ListView;

import com.nortedor.mpost.R;

import app.model2.Answer;
import app.model2.FieldType;
import app.util.DeviceUtils;

public final class CenterItemRunnable implements Runnable {

    public final com.nortedor.mpost.ui2.EventMainAdapter owner;
    public final Answer model;
    public final ListView listView;
    public final int position;

    public CenterItemRunnable(com.nortedor.mpost.ui2.EventMainAdapter o, Answer m, ListView view, int p) {
        owner = o;
        model = m;
        listView = view;
        position = p;
    }

    @Override
    public void run() {
        Answer item = model;
        FieldType ft = item.getFormItemRef().getType();
        boolean inputField;
        // Email, characters, text and number fields set inputField to false; every other type sets
        // it true. Only false rows get keyboard focus below.
        switch (ft) {
            case EmailForNotification:
            case Characters:
            case Text:
            case Number:
                inputField = false;
                break;
            default:
                inputField = true;
                break;
        }

        ListView view = listView;
        int pp = position;
        // Converts the adapter position into a child index, since child views exist only for
        // on-screen rows. For example, first visible 5, one header and position 7 give first 4 and
        // inc 3.
        int first = view.getFirstVisiblePosition() - view.getHeaderViewsCount();
        int inc = pp - first;
        if (inc >= 0 && inc < view.getChildCount()) {
            View v = view.getChildAt(inc);
            int height = view.getHeight() - v.getHeight();
            int top;
            // For inputField rows the offset is half the space left beside the row, so a 200 row
            // in an 800 list gets 300 and is centred. For other rows it is half the list minus the
            // row (800/2 - 200 = 200), which puts the row's bottom at the middle. Negative results
            // are clamped to 0.
            if (inputField) height = height/2;
            else height = (view.getHeight()/2) - v.getHeight();
            top = (height >= 0? height: 0);
            view.setSelectionFromTop(pp, top);

            com.nortedor.mpost.ui2.EventMainAdapter adapter = owner;
            // Outside editing mode, a selectable answer triggers the adapter's click handler on
            // its selectable subview. This only happens when that view's tag is a ListItem holding
            // this same answer, so a row showing another answer is not clicked.
            if (!adapter.isEditing()) {
                // check if selectable
                if (item.isSelectable()) {
                    // show choice dialog
                    View rv = v.findViewById(R.id.answer_selectable);
                    if (rv != null &&
                            rv.getTag() instanceof com.nortedor.mpost.ui2.EventMainAdapter.ListItem &&
                            item.equals(((com.nortedor.mpost.ui2.EventMainAdapter.ListItem)rv.getTag()).valueItem)) {
                        adapter.onItemClicked(rv);
                    }
                }
            } else if (!inputField) { // check focus
                if (v.requestFocus()) {
                    View vv = v.findFocus();
                    DeviceUtils.showKeyboard(adapter.activity, vv);
                }
            }
        }
    }
}
