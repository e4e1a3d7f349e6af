/*
 * Click handler that opens the vehicle selection screen from the report adapter's activity with
 * request code 1. The result therefore arrives in that activity's onActivityResult under code 1.
 */
package com.nortedor.mpost.ui2;

import android.content.Intent;
import android.view.View;

import app.listeners.StatusBarActivity;

public final class VehicleSelectButtonClickListener implements View.OnClickListener {

    public final com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter owner;

    public VehicleSelectButtonClickListener(com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        StatusBarActivity activity = owner.report;
        activity.startActivityForResult(new Intent(activity, frm_vehicle_select.class), 1);
    }
}
