/*
 * Listens to a BaseTransientBottomBar's animation. When kind is 1, the start of that animation
 * fades the content layout's a view, and its b view if visible, from alpha 1 to 0 over bar.b
 * milliseconds with no delay, using layout.c as the interpolator. Other kinds defer to the
 * adapter. Whatever the kind, the end of the animation calls bar.c with the stored duration.
 */
package snackbar.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarFadeOutListener extends AnimatorListenerAdapter
{
    public final int kind;
    public final BaseTransientBottomBar bar;
    /**
     * Used only when the animation ends, as the argument to bar.c.
     */
    public final int duration;

    public SnackbarFadeOutListener(BaseTransientBottomBar owner, int duration, int kind)
    {
        super();
        this.kind = kind;
        this.bar = owner;
        this.duration = duration;
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        // only kind 1 fades the content out
        if (kind != 1) {
            super.onAnimationStart(animator);
            return;
        }

        BaseTransientBottomBar transientBar = bar;
        SnackbarContentLayout layout = (SnackbarContentLayout) transientBar.j;
        // Alpha is forced to 1 first, so the fade always starts from fully shown.
        layout.a.setAlpha(1f);

        ViewPropertyAnimator animator1 = layout.a.animate().alpha(0f);
        ViewPropertyAnimator animator2 = animator1.setDuration(transientBar.b);
        ViewPropertyAnimator animator3 = animator2.setInterpolator(layout.c);
        // No delay, so the content begins fading as soon as the bar's animation starts.
        ViewPropertyAnimator animator4 = animator3.setStartDelay(0);
        animator4.start();

        // b is faded only while VISIBLE; a hidden b keeps its current alpha.
        if(layout.b.getVisibility() == View.VISIBLE){
            layout.b.setAlpha(1f);
            layout.b.animate().alpha(0f).setDuration(transientBar.b).setInterpolator(layout.c)
                    .setStartDelay(0).start();
        }

    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        bar.c(duration);
    }
}
