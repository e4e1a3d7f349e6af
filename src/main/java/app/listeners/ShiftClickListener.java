/*
 * Dispatches the shift screen's button clicks by action code. Starting a shift either hands the
 * checked materials, photo, GPS location and justification to the change-site screen as extras,
 * when the CHANGE_SITE_AUTOMATICALLY key is in persistent config, or starts the shift directly;
 * the screen closes in both cases. Ending a shift needs a recent event report for the screen's
 * end-shift rule, and the alternative end button opens that report form when none exists. Other
 * codes open photo capture, the GPS justification dialog and a diagnostics screen.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.ids.StringIds;
import app.model2.CachedBitmap;
import app.model2.RecordList;
import app.util.ServiceLocator;
import app.util.TrackingService;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_lwp_test;
import com.nortedor.mpost.ui2.frm_media_photo;
import com.nortedor.mpost.ui2.frm_shift;
import com.nortedor.mpost.ui2.frm_shift_changesite_start;

public final class ShiftClickListener implements View.OnClickListener {

    private final int action;
    private final frm_shift screen;

    public ShiftClickListener(frm_shift screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // popup click
                screen.onPopupClick(view);
                break;

            case 1:
                // start shift, or hand over to the change-site screen
                if (ServiceLocator.persistentConfig.hasKey(screen, "CHANGE_SITE_AUTOMATICALLY")) {
                    // Only the presence of the config key is checked, not its value.
                    Intent changeSiteIntent = new Intent(screen, frm_shift_changesite_start.class);

                    // The checked materials are wrapped in a RecordList and sent as a byte array
                    // under UpdatedMaterials.
                    RecordList rl = new RecordList(screen.getCheckedMaterials());
                    byte[] bytes = rl.toBytes();
                    changeSiteIntent.putExtra("UpdatedMaterials", bytes);

                    byte[] picBytes = null;
                    if (screen.picture != null) {
                        picBytes = screen.picture.toBytes();
                    }
                    // With no picture, null is put, so the extra holds null instead of being
                    // absent; the location extra follows the same rule.
                    changeSiteIntent.putExtra("Picture", picBytes);

                    byte[] encLocation = null;
                    if (screen.gpsLocation != null) {
                        encLocation = screen.gpsLocation.encode();
                    }

                    changeSiteIntent.putExtra("GpsLocation", encLocation);
                    changeSiteIntent.putExtra("GpsDiscrepancyJustification", screen.gpsDiscrepancyJustification);
                    screen.startActivity(changeSiteIntent);
                }
                else {
                    app.sync.ShiftManager.startShift(false, screen.getCheckedMaterials(), screen.picture, screen.gpsLocation, screen.gpsDiscrepancyJustification);
                }

                // finish runs after either branch, so the shift screen closes whether the shift
                // started directly or the change-site screen opened.
                screen.finish();
                break;

            case 2:
                // end shift button
                if (app.sync.ShiftManager.hasRecentEventReport(screen, screen.endShiftRuleId)) {
                    // Without a recent report, the shift is not ended and the screen only
                    // refreshes its state.
                    app.sync.ShiftManager.endShift();
                    screen.finish();
                } else {
                    screen.refreshState();
                }
                break;

            case 3:
                // photo button
                // prepare picture holder
                CachedBitmap bmPhotoButton = screen.picture;
                // When the screen has no picture yet, a new holder set to JPEG at quality 90 is
                // sent; otherwise the screen's existing picture is sent.
                if (bmPhotoButton == null) {
                    bmPhotoButton = new CachedBitmap(Bitmap.CompressFormat.JPEG, 90);
                }

                // The size limits come from the subscription features and reach the capture screen
                // as MaxWidth and MaxHeight.
                int maxWidth = app.sync.SubscriptionFeatures.getMaxPictureWidth(screen);
                int maxHeight = app.sync.SubscriptionFeatures.getMaxPictureHeight(screen);

                // create request intent
                Intent menuPhotoCapture = new Intent(screen, frm_media_photo.class);
                menuPhotoCapture.putExtra("MaxWidth", maxWidth);
                menuPhotoCapture.putExtra("MaxHeight", maxHeight);
                menuPhotoCapture.putExtra("PictureHolder", bmPhotoButton.toBytes());

                // start activity
                try {
                    // Request code 1 marks the photo result for the screen's onActivityResult; if
                    // no activity can be found, the exception is ignored.
                    screen.startActivityForResult(menuPhotoCapture, 1);
                } catch (ActivityNotFoundException e) {
                }
                break;

            case 4:
                // alternative end shift button
                if (!app.sync.ShiftManager.hasRecentEventReport(screen, screen.endShiftRuleId)) {
                    // The form opens only when no recent report exists, and request code 2 brings
                    // its result back to the screen.
                    String formId = screen.endShiftRuleId;
                    Intent intent = new Intent(screen, frm_event_main.class);
                    intent.putExtra("EventId", formId);
                    screen.startActivityForResult(intent, 2);
                }
                break;

            case 5:
                // gps justification
                int idJustification = StringIds.mpost_shift_gps_constraint_not_fulfilled_justification;
                String title = app.sync.TranslationManager.getTranslation(idJustification);

                // prepare dialog builder
                AlertDialog.Builder dialog = new AlertDialog.Builder(screen);
                dialog.setCancelable(true);
                dialog.setTitle(title);

                // inflate justification view
                LayoutInflater inflater = LayoutInflater.from(screen);
                View justification = inflater.inflate(R.layout.field_longtext_optional, null);
                EditText input = (EditText) justification.findViewById(R.id.txtField);
                // Prefilled with the current justification, so earlier text is kept while editing.
                input.setText(screen.gpsDiscrepancyJustification);
                dialog.setView(justification);

                // modify dialog
                int idOK = StringIds.mpost_ok;
                String okText = app.sync.TranslationManager.getTranslation(idOK);
                // Only OK stores the text, through JustificationConfirmListener; cancelling the
                // dialog leaves the old value in place.
                dialog.setPositiveButton(okText, new JustificationConfirmListener(screen, justification));

                // show dialog
                AlertDialog alert = dialog.create();
                alert.show();
                break;

            default:
                // diagnostics button
                TrackingService trackingEngine = ServiceLocator.trackingService;
                // Diagnostics open only when permission is granted, tracking is not running and
                // getPrimaryTimer returns null.
                if (trackingEngine.hasPermission(screen) && !trackingEngine.isRunning()) {
                    if (trackingEngine.getPrimaryTimer() == null) {
                        screen.startActivity(new Intent(screen, frm_lwp_test.class));
                    }
                }
                break;
        }
    }

}
