/*
 * Dialog button handler that cancels its dialog whichever button is pressed, so any cancel
 * listener runs.
 */
package app.listeners;

import android.content.DialogInterface;

public final class AltCancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        dialog.cancel();
    }
}
