/*
 * Deprecated CircularRevealFrameLayout subclass whose only constructor is protected and passes
 * null context and attributes.
 */
package app.compat3;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;

@Deprecated
public final class LegacyCircularRevealLayout extends CircularRevealFrameLayout {

	protected LegacyCircularRevealLayout() {
		super(null, null);
	}
}
