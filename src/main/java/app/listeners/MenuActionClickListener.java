/*
 * Drives the actions of the main menu from one listener class, with the action code given at
 * construction selecting what a click does. Most codes open another screen from the menu, some
 * after closing the drawer or checking that actions are allowed. Others ask for runtime
 * permissions or open a system settings page, using the device's API level to decide what to
 * request. A few read the clicked view's tag or the database to find the record to open.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.nortedor.mpost.ui2.campaign.frm_campaign;
import com.nortedor.mpost.ui2.frm_break;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_material_borrower;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_orders_select;
import com.nortedor.mpost.ui2.frm_pending_events;
import com.nortedor.mpost.ui2.frm_task_proposal;
import com.nortedor.mpost.ui2.frm_trainingsession_select;
import com.nortedor.mpost.ui2.frm_trip_main;
import com.nortedor.mpost.ui2.frm_unscheduledfieldcheck_select;
import com.nortedor.mpost.ui2.mission.frm_missions;
import com.nortedor.mpost.ui2.screenbutton.frm_screen_button;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model2.EventState;
import app.model2.Task;
import app.model4.BreakBucketOccurrence;
import app.model4.TaskRecord;
import app.view.ViewInflater;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class MenuActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Codes 0 to 21 have their own cases, and any other value falls
     * to the background-location request.
     */
    public final int action;
    public final frm_menu menu;

    public MenuActionClickListener(frm_menu menu, int action) {
        this.action = action;
        this.menu = menu;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                frm_menu activity = this.menu;
                // Codes 0 to 3, 5 and 15 open their screen through ViewInflater.startScreen with
                // no further checks.
                ViewInflater.startScreen(activity, activity, frm_material_borrower.class);
                return;
            }
            case 1: {
                frm_menu activity = this.menu;
                ViewInflater.startScreen(activity, activity, frm_campaign.class);
                return;
            }
            case 2: {
                frm_menu activity = this.menu;
                ViewInflater.startScreen(activity, activity, frm_missions.class);
                return;
            }
            case 3: {
                frm_menu activity = this.menu;
                ViewInflater.startScreen(activity, activity, frm_screen_button.class);
                return;
            }
            case 4: {
                frm_menu activity = this.menu;
                activity.getClass();
                // The field check selection opens only when the app reports actions as allowed;
                // otherwise the click does nothing.
                if (app.sync.AppBootstrap.isActionAllowed(activity)) {
                    ViewInflater.startScreen(activity, activity, frm_unscheduledfieldcheck_select.class);
                    return;
                }
                return;
            }
            case 5: {
                frm_menu activity = this.menu;
                ViewInflater.startScreen(activity, activity, frm_trainingsession_select.class);
                return;
            }
            case 6: {
                frm_menu activity = this.menu;
                activity.closeDrawer();
                Intent intent = new Intent(activity, frm_orders_select.class);
                intent.putExtra("NewOrders", true);
                // The orders screen gets NewOrders set to true and is started for a result with
                // request code 4, so the menu receives its outcome.
                activity.startActivityForResult(intent, 4);
                return;
            }
            case 7: {
                frm_menu activity = this.menu;
                activity.getClass();
                // While a tour is loaded, the menu shows a refusal instead of opening the store
                // page.
                if (app.sync.TourManager.loadCurrentTour() != null) {
                    activity.showCannotDoPendingTour();
                    return;
                } else {
                    app.sync.InstallSourceUtils.openMarketPage(activity);
                    return;
                }
            }
            case 8: {
                frm_menu activity = this.menu;
                activity.closeDrawer();
                Object tag = view.getTag();
                // The break to open comes from the clicked view's tag. A tag of any other type
                // leaves only the drawer closed.
                if (tag instanceof BreakBucketOccurrence) {
                    BreakBucketOccurrence breakBucketOccurrence = (BreakBucketOccurrence) tag;
                    Intent intent = new Intent(activity, frm_break.class);
                    // Only the template id is passed, under the BreakBucketTemplateID key.
                    intent.putExtra("BreakBucketTemplateID", breakBucketOccurrence.breakBucketTemplateId);
                    activity.startActivity(intent);
                    return;
                }
                return;
            }
            case 9: {
                frm_menu activity = this.menu;
                activity.getClass();
                // The battery optimisation request exists from API 23. If the app is already
                // exempt, nothing happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isIgnoringBatteryOptimizations(activity)) {
                    String packageName = activity.getPackageName();
                    try {
                        activity.startActivityForResult(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + packageName)), 8);
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                } else {
                    return;
                }
            }
            case 10: {
                frm_menu activity = this.menu;
                activity.getClass();
                // Asks for the notification permission through the shared permission helper. Codes
                // 13, 14 and 18 do the same for audio recording, phone state and SMS.
                DeviceUtils.Permissions.requestPermission(activity, "android.permission.POST_NOTIFICATIONS");
                return;
            }
            case 11: {
                frm_menu activity = this.menu;
                activity.getClass();
                // The overlay settings page opens only from API 29 up, and only while the app may
                // not yet draw over other apps. Request code 9 identifies its result, and launch
                // failures are swallowed as above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceUtils.canDrawOverlays(activity)) {
                    String packageName = activity.getPackageName();
                    try {
                        activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + packageName)), 9);
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                } else {
                    return;
                }
            }
            case 12: {
                frm_menu activity = this.menu;
                activity.getClass();
                // A set holds the permissions, so each one is requested once. On exactly API 29,
                // background location is asked for together with fine location; other levels ask
                // only for fine location here.
                HashSet hashSet = new HashSet();
                hashSet.add("android.permission.ACCESS_FINE_LOCATION");
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    hashSet.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                }
                DeviceUtils.Permissions.requestPermissions(activity, (String[]) hashSet.toArray(new String[0]), 0);
                return;
            }
            case 13: {
                frm_menu activity = this.menu;
                activity.getClass();
                DeviceUtils.Permissions.requestPermission(activity, "android.permission.RECORD_AUDIO");
                return;
            }
            case 14: {
                frm_menu activity = this.menu;
                activity.getClass();
                DeviceUtils.Permissions.requestPermission(activity, "android.permission.READ_PHONE_STATE");
                return;
            }
            case 15: {
                frm_menu activity = this.menu;
                ViewInflater.startScreen(activity, activity, frm_trip_main.class);
                return;
            }
            case 16: {
                frm_menu activity = this.menu;
                activity.getClass();
                // Both Bluetooth permissions are requested together in one call with request code
                // 0.
                DeviceUtils.Permissions.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, 0);
                return;
            }
            case 17: {
                frm_menu activity = this.menu;
                activity.getClass();
                HashSet hashSet = new HashSet();
                hashSet.add("android.permission.CALL_PHONE");
                // From API 31, the phone-state permission is added to the call permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    hashSet.add("android.permission.READ_PHONE_STATE");
                }
                DeviceUtils.Permissions.requestPermissions(activity, (String[]) hashSet.toArray(new String[0]), 0);
                return;
            }
            case 18: {
                frm_menu activity = this.menu;
                activity.getClass();
                DeviceUtils.Permissions.requestPermission(activity, "android.permission.SEND_SMS");
                return;
            }
            case 19: {
                frm_menu activity = this.menu;
                activity.closeDrawer();
                ArrayList arrayList = new ArrayList();
                // Loads every Task row whose State is 0, turns each into a Task and drops any that
                // come back null. Only the first remaining task is opened; with none left, nothing
                // more happens.
                Iterator it = DatabaseManager.queryList(app.sync.AppBootstrap.appContext, TaskRecord.class, "SELECT * FROM Task WHERE State = 0").iterator();
                while (it.hasNext()) {
                    Task task = (Task) MPostHelper.instantiateWithEntity(Task.class, (TaskRecord) it.next());
                    if (task != null) {
                        arrayList.add(task);
                    }
                }
                if (!arrayList.isEmpty()) {
                    // That first task's record key is passed as TaskId, so the proposal screen can
                    // load it by key.
                    String id = ((Task) arrayList.get(0)).getRecordKey();
                    Intent intent = new Intent(activity, frm_task_proposal.class);
                    intent.putExtra("TaskId", id);
                    activity.startActivity(intent);
                    return;
                }
                return;
            }
            case 20: {
                frm_menu activity = this.menu;
                activity.closeDrawer();
                // Apart from the drawer closing, nothing happens when actions are not allowed or
                // the tag is not an EventState.
                if (app.sync.AppBootstrap.isActionAllowed(activity)) {
                    Object tag = view.getTag();
                    if (tag instanceof EventState) {
                        EventState eventState = (EventState) tag;
                        // Unarchiving runs under the ReportManager class lock, so the archived
                        // flag and the current report change together with respect to other code
                        // locking the same class.
                        synchronized (app.sync.ReportManager.class) {
                            if (eventState != null) {
                                // An archived event is made active again and synced. If no report
                                // is current, it becomes the current one and the assigned-events
                                // notification is refreshed.
                                if (eventState.archived) {
                                    eventState.archived = false;
                                    eventState.sync();
                                    if (app.sync.ReportManager.current == null) {
                                        app.sync.ReportManager.current = eventState;
                                        app.sync.JobNotifications.updateAssignedEventsNotification(true);
                                    }
                                }
                            }
                        }
                        // The event screen opens whether or not the event was archived, identified
                        // by its record key under EventOccurrenceId.
                        Intent intent = new Intent(activity, frm_event_main.class);
                        intent.putExtra("EventOccurrenceId", eventState.getRecordKey());
                        activity.startActivity(intent);
                        return;
                    }
                    return;
                }
                return;
            }
            case 21: {
                frm_menu activity = this.menu;
                activity.closeDrawer();
                Intent intent = new Intent(activity, frm_pending_events.class);
                intent.putExtra("UseAssigned", true);
                activity.startActivity(intent);
                return;
            }
            default: {
                frm_menu activity = this.menu;
                // Acts only when the menu reports a need for background location. Below API 29 the
                // list stays empty, so the request call receives an empty array.
                if (activity.needsBackgroundLocation()) {
                    ArrayList arrayList = new ArrayList();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        arrayList.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                    }
                    DeviceUtils.Permissions.requestPermissions(activity, (String[]) arrayList.toArray(new String[0]), 0);
                    return;
                }
                return;
            }
        }
    }
}
