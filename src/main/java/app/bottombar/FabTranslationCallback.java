/*
 * Visibility callback that ties a floating action button to a bottom bar position chosen when the
 * callback is created.
 */
package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

// Moves the fab to the translation for the given position, then shows it again.
public final class FabTranslationCallback extends FloatingActionButton.OnVisibilityChangedListener {
    public final BottomAppBar bar;
    public final int position;

    public FabTranslationCallback(BottomAppBar bottomAppBar, int position) {
        this.bar = bottomAppBar;
        this.position = position;
    }

    @Override
    public final void a(FloatingActionButton fab) {
        // The offset comes from the bar's C method when a runs, so it uses the bar's state at that
        // moment, not when this object was built.
        fab.setTranslationX(this.bar.C(this.position));
        fab.n(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public final void b() {
                bar.getClass();
            }
        }, true);
    }
}
