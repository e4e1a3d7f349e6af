/*
 * Handles the choice made after a field check. Item 0 only saves and closes. Item 1 also creates a
 * non-compliance entry linked to the check, syncs it, opens it in its own screen and then saves
 * and closes. The dialog is dismissed after every choice.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.model2.ReportEntry;
import app.model4.FieldCheck;
import app.model4.NonCompliance;
import app.sync.AppBootstrap;
import app.util.StringUtils;

import com.nortedor.mpost.ui2.frm_fieldcheck_main;
import com.nortedor.mpost.ui2.frm_noncompliance_main;

public final class NonComplianceDialogListener implements DialogInterface.OnClickListener {
    public final frm_fieldcheck_main activity;

    public NonComplianceDialogListener(frm_fieldcheck_main activity) {
        this.activity = activity;
    }

    /**
     * @param dialog DialogInterface
     * @param which int
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final frm_fieldcheck_main activity = this.activity;
        // which is the chosen item index; any other value, such as a button constant, only
        // dismisses the dialog.
        switch (which) {
            case 0:
                activity.saveAndFinish();
            break;
            case 1: {
                // A blank guardroom on the check is filled from the app's current guardroom before
                // it is copied into the new entry below.
                if (StringUtils.isBlank(((FieldCheck) activity.fieldCheck.entity).guardroomId))
                    ((FieldCheck) activity.fieldCheck.entity).guardroomId = AppBootstrap.getGuardroomId();

                // The new entry is dated with the current date; it takes its field check id,
                // officer, guardroom and description from the check.
                final ReportEntry ncGroup = new ReportEntry(StringUtils.getCurrentDate(activity));
                ncGroup.fieldCheck = activity.fieldCheck;
                ((NonCompliance) ncGroup.entity).fieldCheckId = (
                    (activity.fieldCheck != null)
                    ? activity.fieldCheck.getId() : null
                );

                ncGroup.setOfficer(activity.fieldCheck.getRequirement());

                ((NonCompliance) ncGroup.entity).guardroomId =
                    ((FieldCheck) activity.fieldCheck.entity).guardroomId;
                ((NonCompliance) ncGroup.entity).description =
                    ((FieldCheck) activity.fieldCheck.entity).comment;

                // The entry is synced before its id goes into the intent, so the non-compliance
                // screen is opened with that id.
                ncGroup.sync();

                final Intent intent = new Intent(activity, frm_noncompliance_main.class);
                intent.putExtra("NonComplianceID", ncGroup.getId());
                activity.startActivity(intent);

                // saveAndFinish runs after the new screen is started, so the field check screen
                // closes behind it.
                activity.saveAndFinish();
            }
            break;
        }
        dialog.dismiss();
    }
}
