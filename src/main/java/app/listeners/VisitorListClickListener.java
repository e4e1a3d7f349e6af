/*
 * Opens the visitor check-in or check-out screen for the list row whose button was clicked,
 * reading the row's data from the view tag. The adapter's activity launches the screen and passes
 * the ids it needs as extras.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_visitor_checkin;
import com.nortedor.mpost.ui2.frm_visitor_checkout;
import com.nortedor.mpost.ui2.frm_visitor_main;

import app.audit.model.PlannedVisit;
import app.audit.model.VisitEntry;

public final class VisitorListClickListener implements View.OnClickListener {
  public final com.nortedor.mpost.ui2.frm_visitor_main.VisitorAdapter adapterHolder;
  public final int action;

  public VisitorListClickListener(com.nortedor.mpost.ui2.frm_visitor_main.VisitorAdapter adapterHolder, int action) {
    this.action = action;
    this.adapterHolder = adapterHolder;
  }

  @Override
  public void onClick(View v) {

    switch (action) {
      case 0:
        Object odata = v.getTag();
        // Action 0 acts only on a PlannedVisit tag and passes its plannedVisitId to check-in. Any
        // other tag is ignored.
        if (odata instanceof PlannedVisit) {
          PlannedVisit data = (PlannedVisit) odata;
          Intent intent = new Intent(adapterHolder.activity, frm_visitor_checkin.class);
          intent.putExtra("PlannedVisitID", data.plannedVisitId);
          adapterHolder.activity.startActivity(intent);
        }
        break;
      default:
        Object odataCheckout = v.getTag();
        // Other actions need a VisitEntry tag and pass both its visitId and visitAddedId to
        // check-out. Any other tag is ignored.
        if (odataCheckout instanceof VisitEntry) {
          VisitEntry data2 = (VisitEntry) odataCheckout;
          Intent intentCheckout = new Intent(adapterHolder.activity, frm_visitor_checkout.class);
          intentCheckout.putExtra("VisitID", data2.visitId);
          intentCheckout.putExtra("VisitAddedID", data2.visitAddedId);
          adapterHolder.activity.startActivity(intentCheckout);
        }
        break;
    }
  }
}
