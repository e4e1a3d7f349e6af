/*
 * Opens the edit panel in nMode so the report's general comment can be edited; attached to the
 * note row's text.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter;

import android.view.View;

public final class NoteEditListener implements View.OnClickListener {

	public final ReportAdapter adapter;

	public NoteEditListener(ReportAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		frm_vehicle_report vr = adapter.report;
		vr.setEditMode(frm_vehicle_report.nMode, null);
	}
}
