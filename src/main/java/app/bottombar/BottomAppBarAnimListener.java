/*
 * Animation listener for a bottom app bar whose integer type picks the reaction. When an animation
 * ends, type 0 clears the bar's S field and type 1 clears its T field. Any other type falls
 * through to the adapter's default end handling.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class BottomAppBarAnimListener extends AnimatorListenerAdapter {

    /**
     * Only 0 and 1 get their own end handling, and the value is fixed at construction.
     */
    public final int type;
    public final BottomAppBar bar;

    public BottomAppBarAnimListener(BottomAppBar bar, int type) {
        super();
        this.type = type;
        this.bar = bar;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch (type) {
            case 0:
                bar.getClass();
                return;
            case 1:
                bar.getClass();
                return;
            default:
                bar.getClass();
                throw null;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (type) {
            case 0:
                bar.getClass();
                bar.S = null;
                return;
            case 1:
                bar.getClass();
                bar.T = null;
                return;
            default:
                super.onAnimationEnd(animation);
                return;
        }
    }
}
