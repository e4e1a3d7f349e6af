/*
 * Click handler for dialogs shown by frm_event_main. Mode 0 cancels the event and finishes the
 * screen. Any other mode reads the chosen list item and passes it on through confirmClose.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.frm_event_main;

public final class EventDialogListener implements DialogInterface.OnClickListener {

    private final frm_event_main activity;

    private final int mode;

    public EventDialogListener(frm_event_main activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        switch (mode) {
            case 0: {
                activity.cancelEventAndFinish();
                break;
            } default: {
                // Items 0 and 1 match the close and standby entries built by
                // EventMainClickListener mode 0; item 2 (cancel) and any other index only dismiss.
                switch (item) {
                    case 0: {
                        activity.confirmClose(true, false);
                        break;
                    }
                    case 1: {
                        activity.confirmClose(false, false);
                        break;
                    } default: {
                        break;
                    }
                }
                dialog.dismiss();
                break;
            }
        }
    }
}
