/*
 * Starts a new noncompliance report for the officer shown on the contact screen. It builds a
 * ReportEntry for the current user, attaches the officer and, when known, the post, and syncs it.
 * It then opens the noncompliance screen on that entry's id and closes this one.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.bus.MPostHelper;
import app.model2.ReportEntry;
import app.model4.NonCompliance;
import app.util.StringUtils;

import com.nortedor.mpost.ui2.frm_noncompliance_main;
import com.nortedor.mpost.ui2.frm_officerdetails_contact;

public final class OfficerContactClickListener implements View.OnClickListener {

    public final frm_officerdetails_contact contactActivity;

    public OfficerContactClickListener(frm_officerdetails_contact contactActivity) {
        this.contactActivity = contactActivity;
    }

    @Override
    public final void onClick(final View v) {
        frm_officerdetails_contact activity = contactActivity;
        ReportEntry entry = new ReportEntry(StringUtils.getCurrentUser(activity));
        entry.setOfficer(activity.officer);
        // Without detail, the guardroom id is left as the new entry has it; a blank post id is
        // stored as null.
        if (activity.detail != null) {
            String guardroomId = activity.detail.CurrentPostID;
            if (StringUtils.isBlank(guardroomId)) {
                guardroomId = null;
            }
            ((NonCompliance) entry.entity).guardroomId = guardroomId;
        }
        entry.sync();
        Intent intent = new Intent(activity, frm_noncompliance_main.class);
        // The new screen is given the entry's id under NonComplianceID, read after sync has run.
        intent.putExtra("NonComplianceID", entry.getId());
        activity.startActivity(intent);
        // Both MPostHelper cache fields are cleared before finishing, so the next reader finds
        // them null.
        MPostHelper.cachedProfile = null;
        MPostHelper.cachedUserId = null;
        activity.finish();
    }
}
