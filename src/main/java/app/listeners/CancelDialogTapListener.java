/*
 * Cancels the dialog whose button was tapped, whatever button index arrives in which.
 */
package app.listeners;

import android.content.DialogInterface;

public final class CancelDialogTapListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
