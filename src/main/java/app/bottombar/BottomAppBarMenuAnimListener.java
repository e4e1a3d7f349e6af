/*
 * Runs when a bottom bar menu animation finishes, unless it was cancelled, and hands the stored
 * menu view, position and animate flag to the bar's G method.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Finishes the bottom bar's menu animation: swaps in a pending menu and repositions the menu view.
 */
public final class BottomAppBarMenuAnimListener extends AnimatorListenerAdapter {

    public final ActionMenuView menuView;
    public final BottomAppBar bar;
    public final int position;
    public final boolean animate;
    /**
     * Set by onAnimationCancel. Android still calls onAnimationEnd after a cancel, and this flag
     * makes that call do nothing.
     */
    public boolean cancelled;

    public BottomAppBarMenuAnimListener(BottomAppBar bar, ActionMenuView menuView, int position, boolean animate) {
        this.bar = bar;
        this.menuView = menuView;
        this.position = position;
        this.animate = animate;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            BottomAppBar bar = this.bar;
            int pendingMenu = bar.d0;
            // A nonzero d0 marks a pending value. It is reset to 0 before the menu is cleared and
            // the value is passed to o, so it is applied only once, and the same test becomes G's
            // last argument.
            boolean menuAnimatingWithFabAlignmentMode = (pendingMenu != 0);
            if (pendingMenu != 0) {
                bar.d0 = 0;
                bar.getMenu().clear();
                bar.o(pendingMenu);
            }
            int targetPosition = this.position;
            boolean animateMenu = this.animate;

            bar.G(this.menuView, targetPosition, animateMenu, menuAnimatingWithFabAlignmentMode);
        }
    }
}
