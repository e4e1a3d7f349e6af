/*
 * Dispatches clicks on the event start screen by mode: 0 starts the event, 1 opens the activity's
 * popup for the clicked view, and any other value opens material selection for a result. Starting
 * an event bumps the event's usage count, syncs it, broadcasts a statistics update and marks a
 * given scheduled event as started. It then opens the event main screen with the incoming ids
 * carried over and closes the start screen.
 */
package app.listeners;

import android.content.Intent;
import android.os.BaseBundle;
import android.view.View;

import app.model4.Event;
import app.sync.AppBootstrap;
import app.sync.ScheduledEventNotifier;
import app.util.StringUtils;

import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_event_start;
import com.nortedor.mpost.ui2.frm_material_select;

public final class EventStartClickListener implements View.OnClickListener {
    public final int mode;

    public final frm_event_start activity;

    public EventStartClickListener(frm_event_start activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                EventStartClickListener.startEvent(activity);
            break;
            case 1:
                EventStartClickListener.openPopup(activity, v);
            break;
            default:
                EventStartClickListener.openMaterialSelect(activity);
        }
    }

    /**
     *
     * @param activity frm_event_start
     */
    private static void startEvent(frm_event_start activity) {
        // Nothing happens unless isActionAllowed passes; the usage count is raised before sync()
        // so the saved event holds the new count when STATISTICS_UPDATED goes out.
        if (AppBootstrap.isActionAllowed(activity)) {
            ((Event) activity.event.entity).lastUsageCount += 1;
            activity.event.sync();
            StringUtils.sendBroadcast(activity, "Broadcast.STATISTICS_UPDATED", null);
            final BaseBundle extras = activity.savedExtras;
            final String scheduledEventId = extras.getString("ScheduledEventId");
            // A blank or missing ScheduledEventId skips the notifier, but the value is still put
            // into the intent as is, possibly null.
            if (!StringUtils.isBlank(scheduledEventId))
                ScheduledEventNotifier.setEventStarted(activity, scheduledEventId, true);
            final String missionTaskOccurenceID = extras.getString(
                "MissionTaskOccurrenceID"
            );
            Intent intent = new Intent(activity, frm_event_main.class);
            intent.putExtra("EventId", activity.event.getId());
            intent.putExtra("ScheduledEventId", scheduledEventId);
            intent.putExtra("MaterialID", activity.materialId);
            intent.putExtra("MaterialName", activity.materialName);
            intent.putExtra("MissionTaskOccurrenceID", missionTaskOccurenceID);
            // The trip ids are copied only when the incoming bundle has them, so the next screen
            // can tell an absent id from a present one.
            if (extras.containsKey("TripJobID"))
                intent.putExtra("TripJobID", extras.getLong("TripJobID", -1L));
            if (extras.containsKey("TripID"))
                intent.putExtra("TripID", extras.getLong("TripID", -1L));
            activity.startActivity(intent);
            // The start screen closes after launching the main screen, so Back does not return to
            // it.
            activity.finish();
        }
    }

    /**
     * @param activity frm_event_start
     * @param v View
     */
    private static void openPopup(frm_event_start activity, View v) {
        activity.onPopupClick(v);
    }

    /**
     *
     * @param activity frm_event_start
     */
    private static void openMaterialSelect(frm_event_start activity) {
        Intent intent = new Intent(activity, frm_material_select.class);
        intent.putExtra("ForSelect", true);
        // The chosen material comes back to this activity's result handling with request code 1.
        activity.startActivityForResult(intent, 1);
    }
}
