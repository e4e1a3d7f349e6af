/*
 * Change listener set on the gas level gauge row; it only keeps a reference to the adapter.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.ui2.frm_vehicle_report.ReportAdapter;
import com.nortedor.widget.VehicleGasLevelView;

public final class GasLevelChangeListener implements VehicleGasLevelView.OnChangeListener {

	public final ReportAdapter adapter;

	public GasLevelChangeListener(ReportAdapter adapter) {
		this.adapter = adapter;
	}
}
