/*
 * Button handler for any dialog: whatever button was pressed, it cancels the dialog that raised
 * the click.
 */
package app.listeners;

import android.content.DialogInterface;

// Cancels the current dialog
public final class DialogCancelListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
