/*
 * Ends editing of the vehicle sketch row. It copies the drawn bitmap into report.exteriorSketch,
 * makes the sketch read-only and lets bindSignatureRow bring back the edit button. The adapter
 * attaches it to the holder's cancelButton, whose tag carries the SignatureHolder.
 */
package com.nortedor.mpost.ui2;

import app.model4.FleetVehicleReport;

import com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter;

import android.view.View;

public final class SaveEditClickListener implements View.OnClickListener {

	public final ReportAdapter adapter;

	public SaveEditClickListener(ReportAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Object id = v.getTag();

		if(id != null && id instanceof com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.SignatureHolder) {
			com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.SignatureHolder holder = (com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.SignatureHolder) id;
			FleetVehicleReport report = adapter.report.report;
			report.exteriorSketch = holder.signature.getBitmap();
			holder.signature.setEditable(false);
			com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.bindSignatureRow(holder);
		}
	}
}
