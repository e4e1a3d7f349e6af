/*
 * Base for popups that show and hide by switching one root view between VISIBLE and GONE.
 * Subclasses reach that root through the protected view field.
 */
package com.nortedor.mpost.ui2.messaging.view;

import android.view.View;

public abstract class PopupViewHolder {

    protected View view;

    public PopupViewHolder(View view) {
        this.view = view;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void toggle() {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * A view left INVISIBLE counts as not showing.
     */
    public boolean isShowing() {
        return view.getVisibility() == View.VISIBLE;
    }
}
