package app.anim2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * Animation listener for a circular reveal: builds the reveal cache of the target view when the
 * animation starts and destroys it when the animation ends.
 */
public final class RevealAnimatorListener extends AnimatorListenerAdapter {

	public final CircularRevealWidget reveal;

	public RevealAnimatorListener(CircularRevealWidget view) {
		super();
		this.reveal = view;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		this.reveal.destroyCircularRevealCache();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// The reveal cache exists only for the span of the animation: it is built on start and
		// destroyed on end.
		this.reveal.buildCircularRevealCache();
	}

}
