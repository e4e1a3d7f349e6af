/*
 * Listens to a BaseTransientBottomBar's animation. When kind is 0, the start of that animation
 * fades the content layout's a view, and its b view if visible, from alpha 0 to 1 over bar.a
 * milliseconds. The fade waits bar.c minus bar.a and uses layout.c as the interpolator. Other
 * kinds defer to the adapter. Whatever the kind, the end of the animation calls bar.d().
 */
package snackbar.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarFadeInListener extends AnimatorListenerAdapter
{
    public final int kind;
    public final BaseTransientBottomBar bar;

    public SnackbarFadeInListener(BaseTransientBottomBar owner, int kind)
    {
        super();
        this.kind = kind;
        this.bar = owner;
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        // only kind 0 fades the content in
        if (kind != 0) {
            super.onAnimationStart(animator);
            return;
        }

        BaseTransientBottomBar transientBar = bar;
        // The bar's j must be a SnackbarContentLayout, or this cast throws.
        SnackbarContentLayout layout = (SnackbarContentLayout) transientBar.j;
        int loadingVisibility = View.VISIBLE;
        // For example, c = 250 and a = 180 start the fade 70 ms after the bar's animation starts.
        int postShowDelay = transientBar.c - transientBar.a;

        // Alpha is forced to 0 first, so the fade always starts from invisible, even if the view
        // was left partly shown.
        layout.a.setAlpha(0f);

        ViewPropertyAnimator animator1 = layout.a.animate().alpha(1f);
        ViewPropertyAnimator animator2 = animator1.setDuration(transientBar.a);
        ViewPropertyAnimator animator3 = animator2.setInterpolator(layout.c);
        ViewPropertyAnimator animator4 = animator3.setStartDelay(postShowDelay);
        animator4.start();

        // b is faded only while VISIBLE; a hidden b keeps its current alpha.
        if(layout.b.getVisibility() == loadingVisibility){
            layout.b.setAlpha(0f);
            layout.b.animate().alpha(1f).setDuration(transientBar.a).setInterpolator(layout.c)
                    .setStartDelay(postShowDelay).start();
        }
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        bar.d();
    }
}
