/*
 * Handles clicks on dashboard items, with the mode given at construction choosing the action.
 * Several modes take their record from the clicked view's tag and act only when it has the
 * expected type, and most modes that open a screen first check that actions are allowed. The
 * actions delete or navigate to nearby alerts, open messages, start reports, events or courses,
 * resume a held tour, or open the field check selection.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_course_main;
import com.nortedor.mpost.ui2.frm_course_start;
import com.nortedor.mpost.ui2.frm_darentry_main;
import com.nortedor.mpost.ui2.frm_event_start;
import com.nortedor.mpost.ui2.frm_fieldcheck_select;
import com.nortedor.mpost.ui2.frm_menu;

import app.db.DbRecord;
import app.model2.AttachmentRef;
import app.model2.ChecklistEntry;
import app.model2.Report;
import app.model2.SectionEntry;
import app.model4.NearbyLwpAlert;
import app.model4.ScheduledEvent;
import app.util.StringUtils;

public final class MenuTagClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Modes 0 to 6 have their own cases, and any other value opens
     * the field check selection.
     */
    public final int mode;
    public final com.nortedor.mpost.ui2.frm_menu.DashboardAdapter menu;

    public MenuTagClickListener(com.nortedor.mpost.ui2.frm_menu.DashboardAdapter menu, int mode) {
        this.mode = mode;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                com.nortedor.mpost.ui2.frm_menu.DashboardAdapter adapter = this.menu;
                adapter.getClass();
                // A null view or a tag of another type does nothing. Deleting also needs the
                // application context, after which the cached alerts are refreshed from that
                // context.
                Object tag = view != null ? view.getTag() : null;
                if (tag instanceof NearbyLwpAlert) {
                    DbRecord alert = (NearbyLwpAlert) tag;
                    Context context = app.sync.AppBootstrap.appContext;
                    if (alert != null && context != null) {
                        alert.deleteFromContext(context);
                        app.sync.NearbyLwpAlerts.NearbyLwpCache.refreshAlerts(context);
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                com.nortedor.mpost.ui2.frm_menu.DashboardAdapter adapter = this.menu;
                adapter.getClass();
                Object tag = null;
                if (view != null) {
                    tag = view.getTag();
                }
                if (tag instanceof NearbyLwpAlert) {
                    // The tapped alert and the activity are passed to startNavigation.
                    app.sync.NearbyLwpAlerts.startNavigation(adapter.activity, (NearbyLwpAlert) tag);
                    return;
                }
                return;
            }
            case 2:
                // Modes 2 and 3 differ only in the flag passed to openMessages.
                this.menu.activity.openMessages(true);
                return;
            case 3:
                this.menu.activity.openMessages(false);
                return;
            case 4: {
                com.nortedor.mpost.ui2.frm_menu.DashboardAdapter adapter = this.menu;
                adapter.getClass();
                Object tag = view.getTag();
                // The tag's type picks the screen: an attachment starts a new report, a section
                // entry opens the event start, and a checklist entry opens the course start. Each
                // happens only while actions are allowed.
                if (tag instanceof AttachmentRef) {
                    AttachmentRef attachment = (AttachmentRef) tag;
                    StatusBarActivity activity = adapter.activity;
                    activity.getClass();
                    if (app.sync.AppBootstrap.isActionAllowed(activity)) {
                        // The report is built from the attachment, a null second argument and the
                        // current date. It is saved before its record key is read, so the report
                        // screen receives the key of a stored record.
                        Report report = new Report(attachment, null, StringUtils.getCurrentDate(activity));
                        report.save();
                        Intent intent = new Intent(activity, frm_darentry_main.class);
                        intent.putExtra("RoundIncidentOccurrenceId", report.getRecordKey());
                        activity.startActivity(intent);
                    }
                } else if (tag instanceof SectionEntry) {
                    SectionEntry sectionEntry = (SectionEntry) tag;
                    StatusBarActivity activity = adapter.activity;
                    activity.getClass();
                    if (app.sync.AppBootstrap.isActionAllowed(activity)) {
                        Intent intent = new Intent(activity, frm_event_start.class);
                        intent.putExtra("EventId", sectionEntry.getRecordKey());
                        activity.startActivity(intent);
                    }
                } else if (tag instanceof ChecklistEntry) {
                    ChecklistEntry checklistEntry = (ChecklistEntry) tag;
                    StatusBarActivity activity = adapter.activity;
                    activity.getClass();
                    if (app.sync.AppBootstrap.isActionAllowed(activity)) {
                        Intent intent = new Intent(activity, frm_course_start.class);
                        intent.putExtra("CourseId", checklistEntry.getRecordKey());
                        activity.startActivity(intent);
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                com.nortedor.mpost.ui2.frm_menu.DashboardAdapter adapter = this.menu;
                adapter.getClass();
                Object tag = view.getTag();
                // A scheduled event of type Round opens the course start, and one of type Event
                // opens the event start; both pass the object id and the schedule key. A null type
                // becomes empty and matches neither, as does any other value.
                if (tag instanceof ScheduledEvent) {
                    ScheduledEvent scheduledEvent = (ScheduledEvent) tag;
                    StatusBarActivity activity = adapter.activity;
                    activity.getClass();
                    if (app.sync.AppBootstrap.isActionAllowed(activity) && scheduledEvent != null) {
                        String str = scheduledEvent.type;
                        if (str == null) {
                            str = "";
                        }
                        // The two checks are separate ifs, but one string cannot equal both
                        // values, so at most one screen starts.
                        if (str.equals("Round")) {
                            Intent intent = new Intent(activity, frm_course_start.class);
                            intent.putExtra("CourseId", scheduledEvent.objectId);
                            intent.putExtra("ScheduledEventId", scheduledEvent.key);
                            activity.startActivity(intent);
                        }
                        if (str.equals("Event")) {
                            Intent intent = new Intent(activity, frm_event_start.class);
                            intent.putExtra("EventId", scheduledEvent.objectId);
                            intent.putExtra("ScheduledEventId", scheduledEvent.key);
                            activity.startActivity(intent);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 6: {
                com.nortedor.mpost.ui2.frm_menu.DashboardAdapter adapter = this.menu;
                StatusBarActivity activity = adapter.activity;
                activity.getClass();
                // The course screen opens only when actions are allowed and the loaded current
                // tour is on hold; otherwise the click is ignored.
                if (app.sync.AppBootstrap.isActionAllowed(activity) && app.sync.TourManager.isTourOnHold(app.sync.TourManager.loadCurrentTour())) {
                    activity.startActivity(new Intent(adapter.activity, frm_course_main.class));
                    return;
                }
                return;
            }
            default: {
                com.nortedor.mpost.ui2.frm_menu.DashboardAdapter adapter = this.menu;
                // Closes the drawer, then opens the field check selection with CanAutoSelect set
                // to true, unlike the drawer entry, which passes false.
                adapter.activity.closeDrawer();
                Intent intent = new Intent(adapter.activity, frm_fieldcheck_select.class);
                intent.putExtra("CanAutoSelect", true);
                adapter.activity.startActivity(intent);
                return;
            }
        }
    }
}
