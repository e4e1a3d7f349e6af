package textinput;

import android.animation.Animator;
import android.view.View;

/**
 * An input's end-icon helper that follows taps on its view: the touch listener (kind 4 of
 * app.dialog.ActionTouchListener) keeps the time of the last tap and whether a tap sequence is
 * running, the click dispatcher reports taps, and the animator listener refreshes the state
 * before restarting animator. Each concrete tracker says what a tap does.
 */
public abstract class TapTracker {
    public long lastTapTime;
    public boolean tapRegistered;
    public View view;
    public Animator animator;

    /** Called on each finger lift, before tapRegistered is set and lastTapTime is stamped. */
    public abstract void registerTap();

    /** Brings the tracker's view up to date before its animator runs again. */
    public abstract void refreshState();

    /** Called when the tracked view is clicked. */
    public abstract void onTap();
}
