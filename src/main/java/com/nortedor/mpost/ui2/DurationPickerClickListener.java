/*
 * Confirm handler for a duration picker dialog. It reads hours and minutes from the picker, stores
 * them as the visit's maximum duration, refreshes the owner's views and closes the dialog.
 */
package com.nortedor.mpost.ui2;

import app.model2.Dimensions;

import android.content.DialogInterface;
import android.view.View;

import com.nortedor.mpost.R;
import com.nortedor.widget.ASDurationPicker;

public final class DurationPickerClickListener implements DialogInterface.OnClickListener {

    public final frm_visitor_checkin owner;
    public final View dialogView;

    public DurationPickerClickListener(frm_visitor_checkin o, View d) {
        owner = o;
        dialogView = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ASDurationPicker picker = (ASDurationPicker)dialogView.findViewById(R.id.picker);
        picker.clearFocus();
        int hours = picker.getCurrentHour();
        int minutes = picker.getCurrentMinute();
        frm_visitor_checkin owner = this.owner;
        frm_visitor_checkin.VisitState visit = owner.visit;
        Dimensions duration = new Dimensions();
        // Dimensions carries the pair: width holds hours and height holds minutes, so 1 h 30 min
        // is stored as width 1 and height 30.
        duration.width = hours;
        duration.height = minutes;
        visit.maxDuration = duration;
        // The views are refreshed after maxDuration is replaced so they show the new value.
        owner.refreshViews(false);
        dialog.dismiss();
    }
}
