/*
 * When the dialog button is pressed, this returns RESULT_OK with DelegateMenuAction set to 1,
 * stops any audit-loading task the activity still holds, and closes the audit selection screen.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.nortedor.mpost.ui2.frm_audit_select;

public final class AuditSelectCancelListener implements DialogInterface.OnClickListener {

    public final frm_audit_select activity;

    public AuditSelectCancelListener(frm_audit_select activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("DelegateMenuAction", 1);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        com.nortedor.mpost.ui2.frm_audit_select.LoadAuditsTask task = activity.loadAuditsTask;
        if (task != null) {
            // The task's link back to the activity is cut before cancel(false), and the activity's
            // reference is dropped, so the task no longer reaches a finished screen.
            task.activity = null;
            task.cancel(false);
            activity.loadAuditsTask = null;
        }

        activity.finish();
    }
}
