/*
 * Routes Animator lifecycle callbacks to one of several targets, chosen by an integer kind fixed
 * at construction. The target is stored as a plain Object and cast in each callback to the type
 * that kind expects. Kind 1 drives a VisibilityCallback: reset on start, show on end and hide on
 * cancel. Kind 5 forwards start and end to every listener registered on a TransitionSet, and kind
 * 2 advances an ImageRotator on each repeat. Kinds 0 and 4 null a field of their target on end,
 * and kind 3 refreshes a TapTracker and starts its animator. Any other kind falls through to the
 * adapter's empty default methods.
 */
package app.anim;

import app.ui.binding.VisibilityCallback;

import app.progress.ImageRotator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;

import textinput.TapTracker;

import java.util.ArrayList;

import app.transition.TransitionListener;
import app.transition.TransitionSet;

public final class AnimatorDispatchListener extends AnimatorListenerAdapter {
    // Selects which kind of target this listener serves.
    public final int kind;
    /**
     * Its runtime type must match what the kind expects, or the cast in the callback throws
     * ClassCastException.
     */
    public final Object target;
    public AnimatorDispatchListener(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }
    @Override
    public void onAnimationCancel(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel, so for kind 1 a cancel runs hide
        // and then show.
        switch (kind) {
            case 1:
                ((VisibilityCallback) target).hide();
                return;
            default:
                super.onAnimationCancel(animation);
        }
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 0:
                ((HideBottomViewOnScrollBehavior) target).i = null;
                return;
            case 1:
                ((VisibilityCallback) target).show();
                return;
            case 3:
                TapTracker tapTracker = (TapTracker) target;
                tapTracker.refreshState();
                // After refreshing the tracker, this starts the tracker's own animator; if this
                // listener is attached to that same animator, every end starts it again.
                tapTracker.animator.start();
                return;
            case 4:
                ((ExpandableTransformationBehavior) target).b = null;
                return;
            case 5:
                TransitionSet transitionSet = (TransitionSet) target;
                // Iterate over a copy so listeners may unregister themselves.
                ArrayList listeners = new ArrayList(transitionSet.listeners);
                // The size comes from the copy, so listeners added during an onEnd call are not
                // notified in this pass.
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    ((TransitionListener) listeners.get(i)).onEnd(transitionSet);
                }
                return;
            default:
                super.onAnimationEnd(animation);
        }
    }
    @Override
    public void onAnimationRepeat(Animator animation) {
        // The kind is read before the no-op super call, and only kind 2 acts on repeat.
        int i = kind;
        super.onAnimationRepeat(animation);
        switch (i) {
            case 2:
                ImageRotator imageRotator = (ImageRotator) target;
                // Wraps the index around the image count: with 3 images, index 2 becomes (2 + 1) %
                // 3 = 0. The images array must not be empty.
                imageRotator.index = (imageRotator.index + 1) % imageRotator.source.images.length;
                // Set on every repeat, so code that reads the flag sees that the index moved.
                imageRotator.changed = true;
                return;
            default:
                return;
        }
    }
    @Override
    public void onAnimationStart(Animator animation) {
        switch (kind) {
            case 1:
                ((VisibilityCallback) target).reset();
                return;
            case 5:
                TransitionSet transitionSet = (TransitionSet) target;
                // Uses the same copy-first loop as the end callback, so a listener can unregister
                // itself from inside onStart.
                ArrayList listeners = new ArrayList(transitionSet.listeners);
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    ((TransitionListener) listeners.get(i)).onStart(transitionSet);
                }
                return;
            default:
                super.onAnimationStart(animation);
        }
    }
    /**
     * Fixes the kind to 1 for a visibility callback. The view argument is not stored.
     */
    public AnimatorDispatchListener(VisibilityCallback callback, View view) {
        super();
        this.kind = 1;
        this.target = callback;
    }
}
