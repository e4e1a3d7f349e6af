/*
 * Animation listener for frm_event_select that hides the drawer panel when the animation ends.
 */
package app.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.nortedor.mpost.ui2.frm_event_select;

public final class HideOnAnimationEndListener implements Animation.AnimationListener {

    private final frm_event_select screen;

    public HideOnAnimationEndListener(frm_event_select screen) {
        this.screen = screen;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the panel stops taking layout space; hiding only at the
        // end lets the animation play on a visible view.
        screen.drawerPanel.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
