/*
 * Closes a field check screen without saving it. An unscheduled check is deleted outright. A
 * scheduled one is reset: its guardroom, requirement, officer and comment are cleared, all of its
 * yes/no answers are deleted, and the check is synced. The activity finishes in every case, also
 * when no check is loaded.
 */
package app.listeners;

import android.content.DialogInterface;

import app.model2.FieldCheck;
import app.model2.YesNoField;

import com.nortedor.mpost.ui2.frm_fieldcheck_main;

public final class FieldCheckCloseListener implements DialogInterface.OnClickListener {
    public final frm_fieldcheck_main activity;

    /**
     *
     * @param activity frm_fieldcheck_main
     */
    public FieldCheckCloseListener(frm_fieldcheck_main activity) {
        this.activity = activity;
    }

    /**
     *
     * @param dialog DialogInterface
     * @param which int
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final frm_fieldcheck_main activity = this.activity;
        if (activity.fieldCheck != null) {
            if (activity.savedExtras.getBoolean("UnscheduledFieldCheck")) {
                activity.fieldCheck.delete();
            } else {
                // Reset:
                final FieldCheck fieldCheck = activity.fieldCheck;
                ((app.model4.FieldCheck) fieldCheck.entity).guardroomId = null;
                fieldCheck.requirement = null;
                ((app.model4.FieldCheck) fieldCheck.entity).officerId = null;
                ((app.model4.FieldCheck) fieldCheck.entity).comment = null;
                // Each stored answer is deleted first; then valuesByKey is set to null, since the
                // loop has just walked the values that getValues returned.
                for (YesNoField field : fieldCheck.getValues().values())
                    field.delete();
                fieldCheck.valuesByKey = null;
                activity.fieldCheck.sync();
            }
        }
        activity.finish();
    }
}
