package textinput;

import android.widget.EditText;

/**
 * An input's password-toggle end icon: a click (kind 20 of app.missions.ClickDispatcher) switches
 * textView between masked and plain text and then calls refreshState. Each concrete input says how
 * its icon shows the state.
 */
public abstract class TogglePasswordHandler {
    public EditText textView;

    /** Brings the icon up to date with the masking after it changed. */
    public abstract void refreshState();
}
