/*
 * Dialog button handler that saves the event on frm_event_main. It passes the saveOption fixed at
 * construction and a second flag chosen by mode: false for mode 0, the send-email checkbox state
 * for mode 1 and true for any other mode.
 */
package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_event_main;

public final class EventOptionDialogListener implements DialogInterface.OnClickListener {

    private final boolean saveOption;
    private final frm_event_main activity;

    private final int mode;

    public EventOptionDialogListener(frm_event_main activity, boolean saveOption, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.saveOption = saveOption;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                activity.saveEvent(saveOption, false);
                break;
            }
            case 1: {
                // The flag stays false when the dialog is not a Dialog or its layout has no
                // cb_event_close_send_email view. A dialog without the checkbox therefore saves
                // with false.
                boolean postEmail = false;
                if (dialog instanceof Dialog) {
                    CompoundButton checkbox = (CheckBox) ((Dialog) dialog).findViewById(R.id.cb_event_close_send_email);
                    if (checkbox != null) {
                        postEmail = checkbox.isChecked();
                    }
                }
                activity.saveEvent(saveOption, postEmail);
                break;
            }
            default: {
                activity.saveEvent(saveOption, true);
                break;
            }
        }
    }
}
