/*
 * Animation listener for frm_event_select. When the animation ends it tries to focus the search
 * input, then reapplies the filter.
 */
package app.listeners;

import android.view.animation.Animation;

import app.util.DeviceUtils;
import com.nortedor.mpost.ui2.frm_event_select;

public final class FocusOnAnimationEndListener implements Animation.AnimationListener {

    private final frm_event_select screen;

    public FocusOnAnimationEndListener(frm_event_select screen) {
        this.screen = screen;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // The keyboard is shown only if the input actually took focus; the filter runs either way.
        if (screen.searchInput.requestFocus()) {
            DeviceUtils.showKeyboard(screen, screen.searchInput);
        }
        frm_event_select.applyFilter(screen);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
