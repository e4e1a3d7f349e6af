/*
 * Animator listener that sets the given reveal layout to INVISIBLE when its animation ends;
 * frm_screen_button attaches it to every hiding reveal.
 */
package com.nortedor.mpost.ui2.screenbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;

public final class HideOnEndListener extends AnimatorListenerAdapter {
    public final CircularRevealFrameLayout layout;

    public HideOnEndListener(CircularRevealFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // INVISIBLE keeps the panel's layout size. Once it is set, the panel no longer counts as
        // VISIBLE for the screen's toggle check.
        layout.setVisibility(View.INVISIBLE);
    }
}
