/*
 * Base row holder that keeps the row view and its context for subclasses, which fill the row in
 * bind.
 */
package com.nortedor.mpost.ui2.listitem.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ListItemView2<T extends ListItemModel> {

    protected View view;
    protected Context context;

    public ListItemView2(View view) {
        this.view = view;
        this.context = view.getContext();
    }

    public abstract void bind(T listItemModel);

    /**
     * Hiding shrinks the row to 1x1 pixels instead of using GONE; showing restores full width and
     * content height.
     */
    public void setHidden(boolean hidden) {
        if(hidden) {
            view.setLayoutParams(new ViewGroup.LayoutParams(1,1));
        } else {
            view.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
