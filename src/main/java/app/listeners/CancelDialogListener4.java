/*
 * Cancels the dialog on any button press, so its cancel listener runs as well.
 */
package app.listeners;

import android.content.DialogInterface;

public final class CancelDialogListener4 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
