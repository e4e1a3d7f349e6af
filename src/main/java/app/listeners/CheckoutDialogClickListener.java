/*
 * Handles the two buttons of the checkout choice dialog. Mode 0 removes the visit's entry from the
 * checkout screen and dismisses the dialog. Any other mode asks the GPS manager for a recent
 * position and, if one is returned, hands it to the screen as the visit's field response.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.nortedor.mpost.ui2.frm_visitor_checkout;

import location.gps.GpsManager;
import app.ids.StringIds;
import app.model2.FieldResponse;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import java.util.Date;

public final class CheckoutDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Chosen by the dialog builder: 0 for the positive button, 1 for the negative one.
     */
    public final int mode;
    public final CheckoutAlertDialog dialog;

    public CheckoutDialogClickListener(CheckoutAlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        CheckoutAlertDialog checkoutAlertDialog = this.dialog;
        switch (this.mode) {
            case 0:
                frm_visitor_checkout.removeEntry(checkoutAlertDialog.activity, checkoutAlertDialog.visit);
                dialogInterface.dismiss();
                return;
            default:
                checkoutAlertDialog.getClass();
                frm_visitor_checkout activity = checkoutAlertDialog.activity;
                // fix lookup at the current time minus the acceptable GPS delay
                TrackPoint trackPoint = GpsManager.getFreshFix(new Date(StringUtils.getCurrentDate(activity).getTime() - ServiceLocator.persistentConfig.readIntOrZero(activity, "ACCEPTABLE_INCIDENT_GPS_TIME_DELAY") * 1000L));
                // The configured delay is read in seconds and multiplied by 1000, so a value of 30
                // puts the cutoff 30 000 ms before the current date. When no position is returned,
                // only a toast is shown, and neither the response nor a dismiss happens.
                if (trackPoint != null) {
                    FieldResponse response = new FieldResponse(checkoutAlertDialog.visit.visit.id, trackPoint);
                    activity.addPicture(response);
                    dialogInterface.dismiss();
                    return;
                }
                Toast.makeText(activity, app.sync.TranslationManager.getTranslation(StringIds.mpost_no_gps_coordinates_available), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
