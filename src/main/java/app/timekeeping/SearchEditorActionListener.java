/*
 * Handles the search field's keyboard actions: Done, Next or an Enter key event end the input by
 * dropping focus and hiding the keyboard.
 */
package app.timekeeping;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.util.DeviceUtils;

import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_search;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final frm_timekeeping_activity_search activity;

    public SearchEditorActionListener(frm_timekeeping_activity_search activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event may be null, so its key code is read only when an event is present.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || ((event != null) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            activity.searchInput.clearFocus();
            DeviceUtils.hideKeyboard(activity, activity.searchInput);

            // A single remaining result is selected directly
            if (activity.resultAdapter.getCount() == 1) {
                activity.viewModel.selection.setValue(activity.resultAdapter.getItem(0).key);
            }
            // True consumes the action; any other action returns false and keeps its default
            // handling.
            return true;
        }
        return false;
    }
}
