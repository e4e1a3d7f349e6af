/*
 * Handles taps on a control point's OK and not-OK options in the vehicle report list. It reads the
 * row's ControlPointHolder from the view tag and marks only the tapped option as selected. It
 * records the answer in the report's reportItems under the control point key, then asks the
 * activity to re-check whether the report can be saved.
 */
package com.nortedor.mpost.ui2;

import app.model4.FleetVehicleReport;

import com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter;

import android.view.View;

import java.util.HashMap;

public final class ControlPointChoiceListener implements View.OnClickListener {

	public final ReportAdapter adapter;

	public ControlPointChoiceListener(ReportAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Object idObj = v.getTag();

		if(idObj instanceof ReportAdapter.ControlPointHolder) {
			ReportAdapter.ControlPointHolder holder = (ReportAdapter.ControlPointHolder) idObj;
			holder.okOption.setSelected(false);
			holder.notOkOption.setSelected(false);
			v.setSelected(true);
			frm_vehicle_report vr = adapter.report;
			final FleetVehicleReport report = vr.report;
			HashMap reportItems = report.reportItems;
			FleetVehicleReport.ReportItem item = (FleetVehicleReport.ReportItem) reportItems.get(holder.controlPointId);

			if(item == null)
				item = new FleetVehicleReport.ReportItem(holder.controlPointId);

			// Choosing OK clears any comment; not-OK keeps the existing comment and shows the
			// comment field.
			if(v == holder.okOption) {
				item.intValue = 1;
				item.textValue = null;
			}

			if(v == holder.notOkOption) {
				item.intValue = 2;
			}

			holder.commentLayout.setVisibility((item.intValue == 2) ? View.VISIBLE : View.GONE);
			holder.commentText.setText(item.textValue);
			report.reportItems.put(holder.controlPointId, item);
			vr.updateSaveButtonVisibility();
		}
	}
}
