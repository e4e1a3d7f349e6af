/*
 * Turns view-model updates into screen changes and task actions for the mission task screen. Each
 * instance is bound to one activity and one mode, and onChanged casts the pushed value according
 * to that mode. Task action events are routed by action name in one of three ways: to local record
 * updates that also queue an upload, to confirmation dialogs whose buttons call back into the
 * activity, or to a child screen started for result after the view model stores the event name.
 * The task list that the begin action rewrites is the same live data the list mode renders.
 */
package app.ui.callbacks;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.mission.MissionDetailViewModel;
import app.missions.MissionTaskItem;
import app.model4.GuardroomMaterial;
import app.model4.MissionOccurrence;
import app.model4.MissionTaskOccurrence;
import app.model4.MissionTaskTemplate;
import app.sync.AppBootstrap;
import app.sync.BunchSyncer;
import app.sync.EventQueries;
import app.sync.MissionAlerts;
import app.sync.TranslationManager;
import app.util.StringUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.nortedor.mpost.queued.action.CompleteManualMissionTaskQAE;
import com.nortedor.mpost.queued.action.StartMissionQAE;
import com.nortedor.mpost.ui2.frm_bunch_checkout;
import com.nortedor.mpost.ui2.frm_bunch_return;
import com.nortedor.mpost.ui2.frm_course_start;
import com.nortedor.mpost.ui2.frm_event_start;
import com.nortedor.mpost.ui2.frm_material_menu;
import com.nortedor.mpost.ui2.mission.frm_mission_tasks;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Observer for frm_mission_tasks. The mode sets what onChanged receives: 0 a task action event, 1
 * a skip flag event, 2 the task list, 3 the mission snapshot, 4 progress visibility, and any other
 * mode toast text.
 */
public final class MissionTaskObserver
implements Observer {
    /**
     * Fixed per instance; it selects both the cast applied in onChanged and the handler that runs.
     */
    public final int mode;
    public final frm_mission_tasks activity;

    public MissionTaskObserver(frm_mission_tasks activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        switch (this.mode) {
            case 0: {
                MissionDetailViewModel.TaskEvent taskEvent = (MissionDetailViewModel.TaskEvent)object;
                activity.getClass();
                // In task events the event name carries the task occurrence id, and the message
                // carries the action's target id (a bunch, material, course or event), as the
                // later lookups and extras use them.
                String eventName = taskEvent.eventName;
                String actionName = taskEvent.actionName;
                // A null action name throws here, before the string switch.
                actionName.getClass();
                String message = taskEvent.message;
                boolean success = taskEvent.success;
                // Stays -1 for any unlisted action name, which the second switch's default ignores
                // without effect.
                int actionIndex = -1;
                switch (actionName) {
                    case "Manual":
                        actionIndex = 0;
                        break;
                    case "KeyCheckIn":
                        actionIndex = 1;
                        break;
                    case "EquipmentCheckOut":
                        actionIndex = 2;
                        break;
                    case "EquipmentCheckIn":
                        actionIndex = 3;
                        break;
                    case "end":
                        actionIndex = 4;
                        break;
                    case "Tour":
                        actionIndex = 5;
                        break;
                    case "begin":
                        actionIndex = 6;
                        break;
                    case "ActivityReport":
                        actionIndex = 7;
                        break;
                    case "KeyCheckOut":
                        actionIndex = 8;
                        break;
                    default:
                        break;
                }
                // Cases that break fall through to the shared launch at the bottom; cases that
                // return handle everything themselves.
                AlertDialog.Builder builder;
                Intent intent;
                switch (actionIndex) {
                    case 0: {
                        // The database load and update use the application context, not the
                        // activity.
                        Context context = AppBootstrap.appContext;
                        MissionTaskOccurrence occurrence = new MissionTaskOccurrence();
                        // Only an occurrence that loads and is still neither completed nor skipped
                        // gets stamped, so a repeated event never overwrites the first completion
                        // time.
                        if (occurrence.loadByStringId(context, eventName) && occurrence.completeDate == null && occurrence.skipDate == null) {
                            // The same timestamp is saved locally and sent in the upload, keeping
                            // both in step.
                            Date date = occurrence.completeDate = StringUtils.currentTime(context);
                            occurrence.updateFromContext(context);
                            MissionTaskTemplate template = new MissionTaskTemplate();
                            if (template.loadByStringId(context, occurrence.missionTaskTemplateId)) {
                                String type = template.type;
                                // A null template type counts as empty and queues nothing; only
                                // the "Manual" type queues the completion action.
                                if ((type == null ? "" : type).equals("Manual")) {
                                    String id = occurrence.id;
                                    CompleteManualMissionTaskQAE qae = new CompleteManualMissionTaskQAE(0);
                                    qae.taskId = id;
                                    qae.completedAt = date;
                                    MPostHelper.requestUpload(qae);
                                }
                            }
                        }
                        // Runs even when nothing was stamped, so the screen is told about already
                        // finished or unloadable occurrences too.
                        activity.showTaskCompleted(eventName);
                        return;
                    }
                    case 1: {
                        activity.viewModel.getClass();
                        // A closed bunch means the key is already in, so the user is asked whether
                        // to go on. Yes opens the skip-reason flow with the event's success flag,
                        // and No's listener does nothing.
                        if (BunchSyncer.isBunchClosed(message)) {
                            builder = new AlertDialog.Builder(activity)
                                    .setTitle(TranslationManager.getTranslation(StringIds.mpost_missions_key_already_checked_in_title))
                                    .setMessage(TranslationManager.getTranslation(StringIds.mpost_missions_key_already_checked_in_message))
                                    .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new MissionTaskConfirmListener(activity, eventName, success, 0));
                            builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(1)).create().show();
                            return;
                        }
                        intent = new Intent(activity, frm_bunch_return.class);
                        // The return screen takes an array of bunch ids; here it holds only the
                        // one from the message.
                        intent.putExtra("BunchIDs", new String[]{message});
                        intent.putExtra("MissionTaskOccurrenceID", eventName);
                        break;
                    }
                    case 2: {
                        intent = new Intent(activity, frm_material_menu.class);
                        // For check-out the material menu hides its check-in option; the check-in
                        // case that follows mirrors this with HideCheckOut.
                        intent.putExtra("HideCheckIn", true);
                        intent.putExtra("MissionTaskOccurrenceID", eventName);
                        intent.putExtra("MaterialID", message);
                        activity.viewModel.getClass();
                        GuardroomMaterial material = new GuardroomMaterial();
                        material.loadByStringId(activity, message);
                        // The material's name is passed along with its id, read after the load
                        // attempt.
                        intent.putExtra("MaterialName", material.name);
                        break;
                    }
                    case 3: {
                        intent = new Intent(activity, frm_material_menu.class);
                        intent.putExtra("HideCheckOut", true);
                        intent.putExtra("MissionTaskOccurrenceID", eventName);
                        intent.putExtra("MaterialID", message);
                        activity.viewModel.getClass();
                        GuardroomMaterial material = new GuardroomMaterial();
                        material.loadByStringId(activity, message);
                        intent.putExtra("MaterialName", material.name);
                        break;
                    }
                    case 4: {
                        // the mission ends directly once every task other than "end" is completed or skipped
                        int done = 0;
                        // Tracks the latest non-"end" item and stops at the first open one, so
                        // done is 1 only when every such item is finished. For [begin done, tour
                        // done, end] it ends at 1, while a list holding only "end" items leaves it
                        // at 0.
                        for (MissionTaskItem item : activity.viewModel.taskItems.getValue()) {
                            if (item.type.equals("end")) {
                                continue;
                            }
                            if (item.completedDate == null && item.skippedDate == null || item.type.equals("end")) {
                                done = 0;
                            } else {
                                done = 1;
                            }
                            if (done == 0) {
                                break;
                            }
                        }
                        if (done != 0) {
                            // Ending passes null to the view model, then the activity's
                            // returnOccurrenceResult runs and the handler returns without the
                            // skip-reason flow.
                            activity.viewModel.endMission(null);
                            activity.returnOccurrenceResult();
                            return;
                        }
                        boolean allRequiredDone = false;
                        // Stops at the first item, "end" excluded, that shows an indicator and is
                        // still open, leaving allRequiredDone false. For [tour open with
                        // indicator, end] it is false, so the skip flow receives true; an empty
                        // list also leaves it false.
                        for (MissionTaskItem item : activity.viewModel.taskItems.getValue()) {
                            if (item.showIndicator && item.completedDate == null && item.skippedDate == null && !item.type.equals("end")) {
                                allRequiredDone = false;
                            } else {
                                allRequiredDone = true;
                            }
                            if (!allRequiredDone) {
                                break;
                            }
                        }
                        // The third argument is true only here; the other calls in this file pass
                        // false.
                        activity.startSkipReason(eventName, !allRequiredDone, true);
                        return;
                    }
                    case 5: {
                        intent = new Intent(activity, frm_course_start.class);
                        // A tour action opens the course start screen for the course id in the
                        // message.
                        intent.putExtra("CourseId", message);
                        intent.putExtra("MissionTaskOccurrenceID", eventName);
                        break;
                    }
                    case 6: {
                        MissionDetailViewModel viewModel = activity.viewModel;
                        // missionInfo must already hold a snapshot, or this dereference throws.
                        String occurrenceId = viewModel.missionInfo.getValue().title;
                        Context context = AppBootstrap.appContext;
                        MissionOccurrence missionOccurrence = new MissionOccurrence();
                        // A null realStartDate is what marks a not-yet-started occurrence here.
                        missionOccurrence.loadByStringId(context, occurrenceId);
                        // start the mission occurrence once and queue the start action
                        if (missionOccurrence.realStartDate == null) {
                            Date date = missionOccurrence.realStartDate = StringUtils.currentTime(context);
                            // Starting also marks the occurrence acknowledged before it is saved.
                            missionOccurrence.acknowledged = true;
                            missionOccurrence.updateFromContext(context);
                            String id = missionOccurrence.id;
                            StartMissionQAE qae = new StartMissionQAE(0);
                            qae.missionId = id;
                            qae.startDate = date;
                            MPostHelper.requestUpload(qae);
                            // Notifications are refreshed only when the occurrence is first started.
                            MissionAlerts.MissionNotifications.refreshMissionNotifications(context, true);
                        }
                        MutableLiveData<List<MissionTaskItem>> taskItems = viewModel.taskItems;
                        List<MissionTaskItem> list = taskItems.getValue();
                        // the "begin" item moves to the end of the list as completed
                        MissionTaskItem first = list.remove(0);
                        // remove(0) throws on an empty list, so this step needs at least one task
                        // item; the moved item is stamped with the current time.
                        first.completedDate = StringUtils.currentTime(AppBootstrap.appContext);
                        list.add(first);
                        // getValue returns the same list object being edited, so every item,
                        // including the moved one, is enabled.
                        Iterator<MissionTaskItem> iterator = taskItems.getValue().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().enabled = true;
                        }
                        // Setting the edited list again notifies the live data's observers of the
                        // reordered, enabled tasks.
                        taskItems.setValue(list);
                        return;
                    }
                    case 7: {
                        // An activity report opens only when its event is found; otherwise an
                        // informational dialog with a single OK button appears.
                        if (EventQueries.findFirstEvent(message) != null) {
                            intent = new Intent(activity, frm_event_start.class);
                            intent.putExtra("EventId", message);
                            intent.putExtra("MissionTaskOccurrenceID", eventName);
                            break;
                        }
                        builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(true);
                        builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_missions_task_unavailable));
                        builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_missions_report_unavailable));
                        // DialogDismissListener mode 0 dismisses without firing a cancel callback.
                        builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogDismissListener(0));
                        builder.create().show();
                        return;
                    }
                    case 8: {
                        activity.viewModel.getClass();
                        // This is the inverse of check-in: an open bunch means the key is already
                        // out, so the same Yes/No confirmation is shown with check-out wording.
                        if (!BunchSyncer.isBunchClosed(message)) {
                            builder = new AlertDialog.Builder(activity)
                                    .setTitle(TranslationManager.getTranslation(StringIds.mpost_missions_key_already_checked_out_title))
                                    .setMessage(TranslationManager.getTranslation(StringIds.mpost_missions_key_already_checked_out_message))
                                    .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new MissionTaskConfirmListener(activity, eventName, success, 1));
                            builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new DialogDismissListener(1)).create().show();
                            return;
                        }
                        intent = new Intent(activity, frm_bunch_checkout.class);
                        intent.putExtra("BunchIDs", new String[]{message});
                        intent.putExtra("MissionTaskOccurrenceID", eventName);
                        break;
                    }
                    default: {
                        return;
                    }
                }
                // Every launched screen passes through here: the event name is stored on the view
                // model, then the screen starts with request code 1.
                activity.viewModel.missionId = eventName;
                activity.startActivityForResult(intent, 1);
                return;
            }
            case 1: {
                MissionDetailViewModel.TaskFlagEvent taskFlagEvent = (MissionDetailViewModel.TaskFlagEvent)object;
                activity.getClass();
                // The flag from the event is passed through unchanged, with false as the third
                // argument.
                activity.startSkipReason(taskFlagEvent.taskId, taskFlagEvent.flag, false);
                return;
            }
            case 2: {
                List list = (List)object;
                activity.taskAdapter.setItems(list);
                // The status text shows the item count, for example "3" for three tasks.
                activity.statusView.setText(String.valueOf(list.size()));
                // The empty view shows only for an empty list.
                activity.emptyView.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                return;
            }
            case 3: {
                MissionDetailViewModel.MissionSnapshot snapshot = (MissionDetailViewModel.MissionSnapshot)object;
                activity.getClass();
                Locale locale = Locale.getDefault();
                // Times appear as 24-hour hours and minutes in the device locale, for example
                // 08:00 and 17:30 filled into the translated start-end template.
                DateFormat format = new SimpleDateFormat("HH:mm", locale);
                // The snapshot's missionId field fills the title view.
                activity.titleView.setText(snapshot.missionId);
                activity.occurrenceView.setText(TranslationManager.getFormattedTranslation(StringIds.mpost_missions_start_end_time, format.format(snapshot.startDate), format.format(snapshot.endDate)));
                return;
            }
            case 4: {
                Boolean visible = (Boolean)object;
                // True shows the progress view, and false removes it from the layout with GONE.
                activity.progressView.setVisibility(visible.booleanValue() ? View.VISIBLE : View.GONE);
                return;
            }
            default: {
                String text = (String)object;
                activity.getClass();
                // Any mode outside 0 to 4 treats the value as message text and shows it as a long
                // toast.
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
