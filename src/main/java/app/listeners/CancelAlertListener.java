/*
 * Keeps a break dialog on screen when it is cancelled. The dialog is dismissed, a fresh one is
 * built for the same notification entry through the owning StatusBarActivity, stored in the
 * activity's break dialog holder if there is one, and shown.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.sync.BreakManager;

public final class CancelAlertListener implements DialogInterface.OnCancelListener {

    private final BreakManager.BreakNotifier.NotificationEntry holder;
    private final StatusBarActivity owner;

    public CancelAlertListener(StatusBarActivity owner, BreakManager.BreakNotifier.NotificationEntry holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        AlertDialog alert = owner.buildBreakDialog(holder);
        StatusBarActivity.BreakDialogHolder dialogHolder = owner.breakDialog;
        // Without a holder the new dialog is still shown, but the activity keeps no reference to
        // it.
        if (dialogHolder != null) {
            dialogHolder.dialog = alert;
        }
        alert.show();
    }
}
