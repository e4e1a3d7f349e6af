/*
 * Click handler that resets the vehicle sketch view of the row whose SignatureHolder is stored as
 * the clicked view's tag. The report adapter attaches it to the sketch row's clear button.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {

	public final ReportAdapter adapter;

	public ActionClickListener(ReportAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Object id = v.getTag();

		if(id != null && id instanceof com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.SignatureHolder) {
			com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.SignatureHolder holder = (com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.SignatureHolder) id;
			holder.signature.reset();
		}
	}
}
