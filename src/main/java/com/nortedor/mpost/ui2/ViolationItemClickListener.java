/*
 * List dialog handler that maps the tapped index to a row of the violation adapter and asks the
 * violation screen to show it.
 */
package com.nortedor.mpost.ui2;

import android.content.DialogInterface;

public final class ViolationItemClickListener implements DialogInterface.OnClickListener {

    public final frm_parkingvehicle_violation owner;
    public final com.nortedor.mpost.ui2.frm_parkingvehicle_violation.ViolationAdapter adapter;

    public ViolationItemClickListener(frm_parkingvehicle_violation o, com.nortedor.mpost.ui2.frm_parkingvehicle_violation.ViolationAdapter d) {
        owner = o;
        adapter = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        com.nortedor.mpost.ui2.frm_parkingvehicle_violation.ViolationAdapter.ListItem rowItem = (com.nortedor.mpost.ui2.frm_parkingvehicle_violation.ViolationAdapter.ListItem) adapter.rows.get(which);
        // Rows of kind 1 pass their violation's record id, boxed as a Long; any other kind passes
        // null, so a kind 0 row calls showViolation(null).
        owner.showViolation(rowItem.kind == 1? Long.valueOf(rowItem.violation.recordId): null);
    }
}
