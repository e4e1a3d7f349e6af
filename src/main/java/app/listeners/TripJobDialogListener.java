/*
 * Click handler for trip job dialog buttons, chosen by mode. Mode 0 stops the countdown, sets
 * status 2 and dismisses the dialog. Mode 1 dismisses the active dialog. Mode 2 replaces the
 * active dialog with one for typing the onsite code by hand. Any other mode sets status 5 and
 * closes the screen.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.dialog.DialogClickListener;
import app.ids.StringIds;
import app.sync.TranslationManager;
import app.ui.callbacks.DialogDismissListener;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_trip_job;

public final class TripJobDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final frm_trip_job activity;

    /**
     *
     * @param mode int
     */
    public TripJobDialogListener(frm_trip_job activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     *
     * @param v DialogInterface
     * @param which int
     */
    @Override
    public void onClick(DialogInterface v, int which) {

        switch (mode) {
            case 0:
                TripJobDialogListener.stopCountdownAndRun(activity, v, which);
            break;
            case 1:
                TripJobDialogListener.dismissActive(activity, v, which);
            break;
            case 2:
                TripJobDialogListener.showManualCodeDialog(activity, v, which);
            break;
            default:
                TripJobDialogListener.setSigningAndFinish(activity, v, which);
        }
    }

    /**
     *
     * @param activity frm_trip_job
     * @param v DialogInterface
     * @param which int
     */
    private static void stopCountdownAndRun(frm_trip_job activity, DialogInterface v, int which) {
        // The shared refresh timer that TripJobProgressListener started is cancelled and cleared,
        // so no countdown keeps running once the status changes.
        if (activity.refreshTimer != null) {
            activity.refreshTimer.cancel();
            activity.refreshTimer = null;
        }
        activity.setTripStatus(2, null);
        // Only this mode dismisses the clicked dialog itself; the others go through the activity.
        v.dismiss();
    }

    /**
     *
     * @param activity frm_trip_job
     * @param v DialogInterface
     * @param which int
     */
    private static void dismissActive(frm_trip_job activity, DialogInterface v, int which) {
        activity.dismissActiveDialog();
    }

    /**
     *
     * @param activity frm_trip_job
     * @param v DialogInterface
     * @param which int
     */
    private static void showManualCodeDialog(frm_trip_job activity, DialogInterface v, int which) {
        // The current dialog is closed first, so only the manual code dialog is left on screen.
        activity.dismissActiveDialog();

        // The positive label says resume when the trip job has status 4 (set by
        // TripJobClickListener mode 4), and start otherwise.
        final String startString = TranslationManager.getTranslation(
            activity.tripJob.status == 4
            ? StringIds.mpost_tripjob_status_resume
            : StringIds.mpost_tripjob_status_start
        );

        // The layout is inflated with no parent, because the AlertDialog supplies the container
        // when the view is set.
        final View modal =
            activity.getLayoutInflater()
            .inflate(R.layout.widget_onsitedialog, null);
        final EditText code = modal.findViewById(R.id.onsite_code);
        final AlertDialog dialog =
            new AlertDialog
            .Builder(activity)
            .setCancelable(true)
            .setTitle(TranslationManager.getTranslation(StringIds.mpost_tripjob_cannot_scan))
            .setView(modal)
            .setPositiveButton(startString,
                new DialogClickListener(
                    activity, 14,
                    code
                )
            )
            .setNeutralButton(TranslationManager.getTranslation(StringIds.mpost_cancel),
                new DialogDismissListener(22)
            )
            .create();
        // The show listener and text watcher are attached before show(), so they are in place from
        // the first display.
        dialog.setOnShowListener(new DialogFocusOnShowListener(code));
        code.addTextChangedListener(new EditTextWatcher(dialog, 0));
        dialog.show();
    }

    /**
     *
     * @param activity frm_trip_job
     * @param v DialogInterface
     * @param which int
     */
    private static void setSigningAndFinish(frm_trip_job activity, DialogInterface v, int which) {
        // Status 5 is set before finish(), so the change is made while the activity is still
        // running.
        activity.setTripStatus(5, null);
        activity.finish();
    }
}
