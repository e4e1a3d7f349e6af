/*
 * Cancels the owning dialog on any button press, which also fires the dialog's cancel listener.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // close dialog
        dialog.cancel();
    }

}
