/*
 * Observer for the timekeeping main screen whose action picks what the observed value means: 0 is
 * the list of entries, 1 is a navigation target name, and any other action is a message shown as a
 * long toast. Navigation opens the break screen with request code 2 or the selection screen with
 * request code 1.
 */
package app.timekeeping;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.ids.StringIds;
import app.sync.BreakManager;
import app.sync.TranslationManager;

import com.nortedor.mpost.ui2.frm_break;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_select;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_main;

import java.util.List;

public final class MainResultCallback implements Observer {

    public final int action;
    public final frm_timekeeping_main activity;

    public MainResultCallback(frm_timekeeping_main activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        switch (action) {
            case 0:
                // The value must be a List; once it arrives, the loading view is hidden and the
                // entry list is revealed.
                final List result = (List) value;
                activity.listAdapter.setItems(result);
                activity.loadingView.setVisibility(View.GONE);
                activity.entryList.setVisibility(View.VISIBLE);
                break;
            case 1:
                final String target = (String) value;
                // A null, empty or unrecognised target does nothing.
                if (target != null && !target.isEmpty()) {
                    switch (target) {
                        case "start_break_activity":
                            activity.startActivityForResult(new Intent(activity, frm_break.class), 2);
                            break;
                        case "end_break_activity": {
                            // When canStartBreak is true, the break is ended in place and the view
                            // model refreshed, without opening any screen.
                            if (BreakManager.canStartBreak()) {
                                BreakManager.endBreak(null);
                                activity.viewModel.refresh();
                                break;
                            }
                            // Let the break screen close the running break
                            Intent intent = new Intent(activity, frm_break.class);
                            intent.putExtra("ShouldCloseBreak", true);
                            activity.startActivityForResult(intent, 2);
                            break;
                        }
                        case "start_selection_activity":
                            // Selection is only opened when canStartBreak is true; otherwise the
                            // same cannot-do-that-in-break message as on the confirm screen is
                            // shown.
                            if (BreakManager.canStartBreak()) {
                                activity.startActivityForResult(new Intent(activity, frm_timekeeping_activity_select.class), 1);
                                break;
                            }
                            Toast.makeText(activity, TranslationManager.getTranslation(StringIds.mpost_menu_cannot_dothat_in_break), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                break;
            default:
                final String message = (String) value;
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
