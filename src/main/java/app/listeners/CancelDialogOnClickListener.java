/*
 * Cancels the dialog on any button press, ignoring which button it was.
 */
package app.listeners;

import android.content.DialogInterface;

public final class CancelDialogOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
