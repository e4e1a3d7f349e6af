package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.sync.BreakManager;

/**
 * Cancelling the break alert builds and shows a new one for the same entry, so back or an outside
 * touch does not clear it.
 */
public final class CancelAlertListener implements DialogInterface.OnCancelListener {

    private final BreakManager.BreakPanel.NotificationEntry holder;
    private final StatusBarActivity owner;

    public CancelAlertListener(StatusBarActivity owner, BreakManager.BreakPanel.NotificationEntry holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        AlertDialog alert = owner.buildBreakAlert(holder);
        // Storing the new dialog keeps the holder pointing at the alert now on screen. The alert
        // is shown even without a holder.
        StatusBarActivity.DialogHolder dialogHolder = owner.dialogHolder;
        if (dialogHolder != null) {
            dialogHolder.dialog = alert;
        }
        alert.show();
    }
}
