/*
 * Opens the activity's note edit panel for one control point when its comment text is tapped. The
 * ReportItem comes from reportItems, or is newly built when the point has no answer yet. It is
 * passed to setEditMode, which keeps it as the edit field's tag for commitEdit.
 */
package com.nortedor.mpost.ui2;

import app.model4.FleetVehicleReport;

import com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter;

import android.view.View;

import java.util.HashMap;

public final class ControlPointEditListener implements View.OnClickListener {

	public final ReportAdapter adapter;

	public ControlPointEditListener(ReportAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Object idObj = v.getTag();

		if(idObj instanceof ReportAdapter.ControlPointHolder) {
			ReportAdapter.ControlPointHolder holder = (ReportAdapter.ControlPointHolder) idObj;
			frm_vehicle_report vr = adapter.report;
			final FleetVehicleReport report = vr.report;
			HashMap reportItems = report.reportItems;
			FleetVehicleReport.ReportItem item = (FleetVehicleReport.ReportItem) reportItems.get(holder.controlPointId);

			if(item == null)
				item = new FleetVehicleReport.ReportItem(holder.controlPointId);

			vr.setEditMode(frm_vehicle_report.noteEditMode, item);
		}
	}
}
