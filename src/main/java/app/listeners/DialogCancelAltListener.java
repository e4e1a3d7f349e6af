/*
 * Cancels the owning dialog on any button press, which also fires the dialog's cancel listener.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DialogCancelAltListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // just close the dialog
        dialog.cancel();
    }

}
