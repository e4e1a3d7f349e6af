/*
 * Click handler for frm_event_main. Mode 0 handles the done control, mode 1 forwards to the popup
 * handler and any other mode starts a barcode scan. The done path either closes directly through
 * confirmClose or offers a list handled by EventDialogListener mode 1.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.ids.StringIds;
import com.nortedor.mpost.ui2.frm_event_main;
import app.sync.TranslationManager;

public final class EventMainClickListener implements View.OnClickListener {

    private final frm_event_main activity;

    private final int mode;

    public EventMainClickListener(frm_event_main activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                if (activity.showCloseIncident) {
                    if (!activity.canClose) {
                        // When the event may not be closed, it goes straight to the same first
                        // argument as the standby choice, with true as the second flag where the
                        // dialog passes false.
                        activity.confirmClose(false, true);
                    } else {
                        // The item order close, standby, cancel must match the indexes
                        // EventDialogListener checks: 0 closes, 1 stands by, and cancel only
                        // dismisses.
                        new AlertDialog.Builder(activity)
                                .setCancelable(true)
                                .setTitle(TranslationManager.getTranslation(StringIds.mpost_event_main_done_title))
                                .setItems(new CharSequence[] {
                                        TranslationManager.getTranslation(StringIds.mpost_event_main_done_close),
                                        TranslationManager.getTranslation(StringIds.mpost_event_main_done_standby),
                                        TranslationManager.getTranslation(StringIds.mpost_cancel)
                                }, new EventDialogListener(activity, 1))
                                .create()
                                .show();
                    }
                } else {
                    // Without the close option, the close path runs directly with no choice
                    // offered.
                    activity.confirmClose(true, true);
                }
                break;
            }
            case 1: {
                activity.onPopupClick(view);
                break;
            }
            default: {
                activity.startBarcodeScan();
                break;
            }
        }
    }
}
