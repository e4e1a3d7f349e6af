package com.nortedor.mpost.ui2.messaging.view;

import android.view.View;

/**
 * Define a modal element
 */
public abstract class ModalViewHolder {

    /**
     * Showing state is read back from this view's visibility, so no separate flag can go out of
     * step.
     */
    protected View view;

    public ModalViewHolder(View view) {
        this.view = view;
    }

    /**
     * Show the modal element
     */
    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the modal element
     */
    public void hide() {
        view.setVisibility(View.GONE);
    }

    /**
     * Show if hidden or hide if showing
     */
    public void toggle() {
        // INVISIBLE counts as hidden here and becomes VISIBLE.
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Get the showing state
     * @return True if showing
     */
    public boolean isShowing() {
        return view.getVisibility() == View.VISIBLE;
    }
}
