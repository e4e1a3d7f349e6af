/*
 * Routes clicks from the trip job screen's buttons to frm_trip_job. Most modes call straight into
 * the activity: cancel onsite, show the onsite dialog, start or resume, set status 4, and the end
 * confirmation for any mode above 6. The rest build intents themselves, from the trip job's id or
 * site coordinates, or from the current tour's hold state.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model4.TripJob;
import app.sync.TourManager;

import com.nortedor.mpost.ui2.frm_course_main;
import com.nortedor.mpost.ui2.frm_course_select;
import com.nortedor.mpost.ui2.frm_event_select;
import com.nortedor.mpost.ui2.frm_trip_job;

import java.util.Locale;

/**
 * One click handler for several trip job buttons, chosen by mode: mode 1 navigates, 5 opens event
 * selection, 6 opens courses.
 */
public final class TripJobClickListener implements View.OnClickListener {
    public final int mode;

    public final frm_trip_job activity;

    public TripJobClickListener(frm_trip_job activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                TripJobClickListener.cancelOnsite(activity);
            break;
            case 1:
                TripJobClickListener.navigateToSite(activity);
            break;
            case 2:
                TripJobClickListener.showOnsiteDialog(activity);
            break;
            case 3:
                TripJobClickListener.startOrResume(activity);
            break;
            case 4:
                TripJobClickListener.setDaydreamStatus(activity);
            break;
            case 5:
                TripJobClickListener.openEventSelect(activity);
            break;
            case 6:
                TripJobClickListener.openCourse(activity);
            break;
            default:
                activity.showEndConfirmDialog();
        }
    }

    /**
     *
     * @param activity frm_trip_job
     */
    private static void cancelOnsite(frm_trip_job activity) {
        activity.cancelOnsite();
    }

    /**
     *
     * @param activity frm_trip_job
     */
    private static void showOnsiteDialog(frm_trip_job activity) {
        activity.showOnsiteDialog();
    }

    /**
     *
     * @param activity frm_trip_job
     */
    private static void startOrResume(frm_trip_job activity) {
        activity.startOrResume();
    }

    /**
     *
     * @param activity frm_trip_job
     */
    private static void setDaydreamStatus(frm_trip_job activity) {
        // Status 4 is set with no extra data; TripJobDialogListener reads status 4 to label its
        // start button as resume.
        activity.setTripStatus(4, null);
    }

    /**
     *
     * @param activity frm_trip_job
     */
    private static void openCourse(frm_trip_job activity) {
        // When the current tour is on hold, the course main screen opens; otherwise the course
        // selection screen opens.
        if (TourManager.isTourOnHold(TourManager.loadCurrentTour()))
            activity.startActivity(new Intent(activity, frm_course_main.class));
        else
            activity.startActivity(new Intent(activity, frm_course_select.class));
    }

    /**
     *
     * @param activity frm_trip_job
     */
    private static void openEventSelect(frm_trip_job activity) {
        final Intent intent = new Intent(activity, frm_event_select.class);
        intent.putExtra("frm_event_select.CAN_ACCESS_PENDING", true);
        // The trip job id is passed under the same TripJobID key that EventStartClickListener
        // copies forward.
        intent.putExtra("TripJobID", activity.tripJob.id);
        activity.startActivity(intent);
    }

    /**
     *
     * @param activity frm_trip_job
     */
    private static void navigateToSite(frm_trip_job activity) {
        final TripJob tripJob = activity.tripJob;
        // Both coordinates are required; if either is null, the click does nothing.
        if ((tripJob.siteLatitude != null) && (tripJob.siteLongitude != null)) {
            try {
                // Locale.US keeps a decimal point rather than a comma; for example, 52.5 and 13.4
                // become "google.navigation:q=52.500000,13.400000", because %f prints six
                // decimals.
                final String destination = String.format(
                    Locale.US,
                    "google.navigation:q=%f,%f",
                    tripJob.siteLatitude, tripJob.siteLongitude
                );
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destination));
                // The intent is limited to the Maps package; if no app can handle it,
                // startActivity throws, and the catch below turns the click into a no-op.
                intent.setPackage("com.google.android.apps.maps");
                activity.startActivity(intent);
            } catch (Exception exception) {
                // Ignore
            }
        }
    }
}
