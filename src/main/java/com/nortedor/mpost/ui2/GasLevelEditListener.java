/*
 * Opens the edit panel in coMode, where setEditMode loads the report's mileage into a numeric
 * field; attached to the mileage row's text.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter;

import android.view.View;

public final class GasLevelEditListener implements View.OnClickListener {

	public final ReportAdapter adapter;

	public GasLevelEditListener(ReportAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		frm_vehicle_report vr = adapter.report;
		vr.setEditMode(frm_vehicle_report.coMode, null);
	}
}
