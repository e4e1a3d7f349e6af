/*
 * Builds a two-button dialog for a GPS field. One button clears the field's value; the other
 * fetches a recent fix and stores it as the field's response. The activity and item fields must be
 * set before createDialog, since the title and both handlers read them, and the value passed in is
 * not used.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.model2.VisitContext;
import app.model2.FieldResponse;

import app.ids.StringIds;

import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import location.gps.GpsManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Date;

public final class GpsConfirmDialogFactory extends DialogFactory {

    public frm_visitor_checkin activity;
    public VisitContext item;

    @Override
    public Dialog createDialog(FieldResponse value) {
        // create dialog builder
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(item.visit.name);

        // show unset button
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button is labelled Unset and removes the stored value.
                frm_visitor_checkin.removeCustomValue(activity, item);
                dialog.dismiss();
            }
        };
        dialogBuilder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_upper_unset), listener);
        // show set button
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The allowed fix age, in seconds, comes from persistent config and is zero when
                // unset. The cutoff is the app's current time minus that many seconds: 60 accepts
                // a fix up to one minute old, and 0 makes the cutoff the current time.
                long maxTime = ServiceLocator.persistentConfig.readIntOrZero(activity, "ACCEPTABLE_INCIDENT_GPS_TIME_DELAY");
                Date second = new Date(StringUtils.getCurrentDate(activity).getTime() - maxTime * 1000L);
                TrackPoint tp = GpsManager.getFreshFix(second);
                // With no fix newer than the cutoff, a toast is shown and nothing is stored.
                if (tp != null) {
                    // save value
                    activity.putCustomValue(new FieldResponse(item.visit.id, tp));
                    // close dialog
                    dialog.dismiss();
                } else {
                    Toast.makeText(activity, TranslationManager.getTranslation(StringIds.mpost_no_gps_coordinates_available), Toast.LENGTH_LONG).show();
                }
            }
        };
        // The Set action sits in the negative button slot, so it appears apart from Unset.
        dialogBuilder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_upper_set), buttonListener);
        // create dialog
        return dialogBuilder.create();
    }
}
