/*
 * Switches the vehicle sketch row into edit mode when its edit button is tapped. The sketch view
 * becomes editable, and bindSignatureRow swaps the edit button for the confirm buttons. The
 * SignatureHolder arrives as the clicked view's tag.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter;

import android.view.View;

public final class EditClickListener implements View.OnClickListener {

	public final ReportAdapter adapter;

	public EditClickListener(ReportAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Object id = v.getTag();

		if(id != null && id instanceof com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.SignatureHolder) {
			com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.SignatureHolder holder = (com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.SignatureHolder) id;
			holder.signature.setEditable(true);
			com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter.bindSignatureRow(holder);
		}
	}
}
