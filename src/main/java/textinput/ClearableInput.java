package textinput;

import android.widget.EditText;

/**
 * An input's clear-text end icon: a click (kind 18 of app.missions.ClickDispatcher) empties
 * editText and then calls refreshState. Each concrete input says how its icon follows the text.
 */
public abstract class ClearableInput {
    public EditText editText;

    /** Brings the icon up to date with the text after it changed. */
    public abstract void refreshState();
}
