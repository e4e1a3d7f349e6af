/*
 * Handles the yes and no options of the gas choice row. It selects only the tapped option and sets
 * report.status to 1 for yes or 2 for no. It then re-checks the save button, which stays hidden
 * while status is null.
 */
package com.nortedor.mpost.ui2;

import app.model4.FleetVehicleReport;

import com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter;

import android.view.View;

public final class GasLevelChoiceListener implements View.OnClickListener {

	public final ReportAdapter adapter;

	public GasLevelChoiceListener(ReportAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Object idObj = v.getTag();

		if(idObj instanceof ReportAdapter.GasChoiceHolder) {
			ReportAdapter.GasChoiceHolder holder = (ReportAdapter.GasChoiceHolder) idObj;
			holder.yesOption.setSelected(false);
			holder.noOption.setSelected(false);
			v.setSelected(true);
			frm_vehicle_report vr = adapter.report;
			final FleetVehicleReport report = vr.report;

			if(v == holder.yesOption)
				report.status = 1;

			if(v == holder.noOption)
				report.status = 2;

			vr.updateSaveButtonVisibility();
		}
	}
}
