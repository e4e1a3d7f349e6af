/*
 * Opens a new non-compliance report for the shown officer. It creates an entry dated now and links
 * the officer. When officer detail exists, the entry's guardroom becomes the current post id, with
 * a blank id stored as null. The entry is synced, the non-compliance screen opens with its id, and
 * two cached values in MPostHelper are cleared. The officer screen then finishes, so Back does not
 * return to it.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_noncompliance_main;
import com.nortedor.mpost.ui2.frm_officerdetails_main;

import app.bus.MPostHelper;
import app.model2.ReportEntry;
import app.model4.NonCompliance;
import app.util.StringUtils;

public final class OfficerDetailsClickListener implements android.view.View.OnClickListener {
  public final frm_officerdetails_main officerDetails;

  public OfficerDetailsClickListener(frm_officerdetails_main officerDetails) {
    this.officerDetails = officerDetails;
  }

  @Override
  public final void onClick(View view) {
    ReportEntry entry = new ReportEntry(StringUtils.getCurDate(officerDetails));
    entry.setOfficer(officerDetails.officer);

    if (officerDetails.detail != null) {
      String guardRoomId = StringUtils.isBlank(officerDetails.detail.CurrentPostID) ? null : officerDetails.detail.CurrentPostID;

      ((NonCompliance) entry.entity).guardroomId = guardRoomId;
    }

    // Synced before the id is read and passed to the next screen.
    entry.sync();

    Intent intent = new Intent(officerDetails, frm_noncompliance_main.class);
    intent.putExtra("NonComplianceID", entry.getId());
    officerDetails.startActivity(intent);

    MPostHelper.cachedProfile = null;
    MPostHelper.cachedUserId = null;

    officerDetails.finish();
    return;
  }
}
