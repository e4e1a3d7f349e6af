/*
 * Tracks one shared "current" event report and the operations around it. New reports are created
 * with startReport, existing ones are restored with loadCurrent or opened by key with openReport,
 * and closeIfCurrent releases them. These four methods are synchronized on the class because they
 * read and write the static current field, and each change of current refreshes the
 * assigned-events notification. Local reports without a server id get a GPS fix attached by
 * applyNearestGps. Other helpers compute a checkpoint completion percentage, shrink stored
 * signature bitmaps, and build RuleChecker conditions from JSON.
 */
package app.sync;

import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model2.Answer;
import app.model2.ContactModel;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FieldType;
import app.model2.FormItem;
import app.model2.NameValuePair;
import app.model2.SectionEntry;
import app.model2.Stamp;
import app.model2.TimedLocation;
import app.model4.EventOccurrence;
import app.model4.MissionTaskOccurrence;
import app.model4.ParkingViolationAdded;
import app.model4.TaskStep;
import app.survey.logic.RuleChecker;
import app.survey.logic.PredicateGroup;
import app.util.BitmapUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;
import location.gps.GpsManager;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Bridge to reconcile work-order and event-occurrence. */
public final class ReportManager
{
    /**
     * Shared by every caller; only the synchronized methods below assign it.
     */
    public static EventState current;

    public static void applyNearestGps(EventState instance, boolean persist)
    {
        // Only local reports, with a blank server id, that have no location yet get a fix; any
        // other case returns without change.
        if ((instance != null) && StringUtils.isBlank(instance.entity.serverId) && (instance.getWorkflow() == null))
        {
            Context context = AppBootstrap.appContext;
            Date utcDate = instance.entity.startDateUtc;
            if (utcDate == null) utcDate = StringUtils.currentDate(context);
            int interval = ServiceLocator.persistentConfig.readIntOrZero(context, "ACCEPTABLE_INCIDENT_GPS_TIME_DELAY");
            // The configured delay in seconds is subtracted from the start time, or from now if
            // there is none. For example, a 30-second delay and a start of 10:00:30 request a fix
            // relative to 10:00:00. A missing setting reads as 0.
            utcDate = new Date(utcDate.getTime() - (interval * 1000L));
            TrackPoint fix = GpsManager.getFreshFix(utcDate);
            if (fix != null)
            {
                instance.workflow = new TimedLocation(fix.endTime, fix.latitude, fix.longitude);
                instance.entity.geoLocationId = instance.workflow.getId();
                // startReport passes false because it saves the report itself right afterwards.
                if (persist) instance.save();
            }
        }
    }

    public synchronized static EventState startReport(SectionEntry form, boolean unordered, String label1, String label2, String label3, String description, String originLabel1, String originLabel2, 
        TaskStep challenge, Long packageId, Stamp deadline, ParkingViolationAdded priority, String notes)
    {
        Context context = AppBootstrap.appContext;
        ContactModel agent = AppBootstrap.userSession;
        Date currentUTC = StringUtils.currentDate(context);
        // Create a new report.
        EventState instance = new EventState();
        instance.entity.startDateUtc = currentUTC;
        instance.form = form;
        instance.entity.eventId = form.getId();
        instance.fieldsByParent = null;
        instance.entity.isClosed = 0;
        // The new report becomes current before any of its fields are filled.
        current = instance;
        // Initialize.
        instance.flagged = unordered;
        instance.label = label1;
        instance.hash = label2;
        instance.code = label3;
        instance.title = description;
        // The origin pair is built only when at least one of its two labels is non-blank.
        NameValuePair origin = (StringUtils.isBlank(originLabel1) && StringUtils.isBlank(originLabel2)) ? null : new NameValuePair(originLabel1, originLabel2);
        instance.location = origin;
        instance.layoutType = agent;
        instance.entity.startUserId = (agent != null) ? agent.getId() : null;
        instance.entity.taskStepId = (challenge != null) ? challenge.key : null;
        instance.version = packageId;
        instance.schedule = deadline;
        instance.lastModified = (priority != null) ? priority.rowId : null;
        
        // Attach the nearest GPS fix.
        applyNearestGps(instance, false);
        // Without notes, fall back to the id of the active mission task.
        MissionTaskOccurrence order = null;
        // Blank notes are replaced by the id of an active ActivityReport mission task for this
        // form, if one is found.
        if ((StringUtils.isBlank(notes) == true) && ((order = MissionAlerts.findActiveMissionTasks(context, "ActivityReport", form.getId())) != null)) notes = order.id;
        instance.notes = StringUtils.normalize(notes);
        instance.save();
        JobNotifications.updateAssignedEventsNotification(true);
        return current;
    }

    /** Deletes all event occurrences that have a server id. */
    public static void refreshAll()
    {
        ArrayList<EventState> workflows = new ArrayList<EventState>();
        Context context = AppBootstrap.appContext;
        // Instances are built first and deleted in a second loop. Rows that cannot be instantiated
        // are skipped rather than deleted.
        ArrayList<EventOccurrence> rows = DatabaseManager.queryList(context, EventOccurrence.class, "SELECT * FROM EventOccurrence WHERE ServerId IS NOT NULL ORDER BY StartDateUTC DESC");
        for(EventOccurrence entity : rows)
        {
            EventState instance = MPostHelper.instantiateWithEntity(EventState.class, entity);
            if (instance != null) workflows.add(instance);
        }
        for(EventState instance : workflows) instance.delete();
        JobNotifications.updateAssignedEventsNotification(true);
    }

    /**
     * Counts only fields whose prompt is exactly "Checkpoint" (a null prompt never matches) and
     * returns the share that has a non-empty answer. Integer division truncates: 2 answered out of
     * 3 gives 66. A null report or no checkpoints gives 0.
     */
    public static int completionPercent(EventState instance)
    {
        int elements = 0;
        int supported = 0;
        int total = 0;
        if (instance != null)
        {
            // Count the number of qualifying questions.
            List<EventSubForm> forms = instance.getSubForms();
            for(EventSubForm subform : forms)
            {
                List<FormItem> fields = subform.getFields();
                for(FormItem field : fields)
                {
                    String value = field.getPrompt();
                    String expected = "Checkpoint";
                    if (value == null) value = "";
                    if (value.equals(expected))
                    {
                        ++total;
                        Answer state = instance.findValue(subform, field);
                        if ((state != null) && (state.isEmpty() == false)) ++supported;
                    }
                }
            }
            if (total != 0) elements = (supported * 100) / total;
        }
        return elements;
    }

    public synchronized static EventState loadCurrent()
    {
        // When nothing is current, the first open occurrence that is not archived is adopted; the
        // notification is refreshed only when one is found.
        if (current == null)
        {
            List<EventState> reports = MPostHelper.getOpenEventOccurrences();
            for(EventState instance : reports)
            {
                if (instance.archived == false) 
                {
                    current = instance;
                    JobNotifications.updateAssignedEventsNotification(true);
                    break;
                }
            }
        }
        return current;
    }

    public synchronized static EventState openReport(String reportKey)
    {
        EventState report = null;
        if (StringUtils.isBlank(reportKey) == false) 
        {
            // A key that differs from the current report loads a new instance. It becomes current
            // only when nothing is current yet, so an open report is never replaced here.
            if ((current == null) || (reportKey.equals(current.getRecordKey()) == false))
            {
                report = MPostHelper.instantiateWithString(EventState.class, reportKey);
                if (current == null) current = report;
                // Opening saves the report if a fix gets attached.
                applyNearestGps(report, true);
                JobNotifications.updateAssignedEventsNotification(true);
            }
            else
            {
                report = current;
                applyNearestGps(report, true);
            }
        }
        // A blank key returns null and leaves current unchanged.
        return report;
    }

    public synchronized static void closeIfCurrent(EventState report)
    {
        // Compares identity, not keys, so only the same instance clears current.
        if (current == report)
        {
            current = null;
            JobNotifications.updateAssignedEventsNotification(true);
        }
    }

    public static void shrinkSignatures(EventState instance)
    {
        if (instance == null) return;
        final int MAX_WIDTH = 560;
        final int MAX_HEIGHT = 240;
        List<EventSubForm> forms = instance.getSubForms();
        for(EventSubForm subForm : forms)
        {
            List<Answer> values = instance.getValues(subForm);
            for(Answer value : values)
            {
                // Only Signature fields whose signature element has a non-blank id are processed;
                // a bitmap that fails to decode is skipped.
                if ((StringUtils.isBlank(value.getSignatureElement().getId()) == false) &&
                    (value.getFormItemRef().getType() == FieldType.Signature))
                {
                    Bitmap source = value.getSignatureElement().decodeBitmap();
                    if (source != null)
                    {
                        // The decoded bitmap is scaled within 560 by 240, then stored back on the
                        // element and saved.
                        Bitmap newImage = BitmapUtils.scaleToFit(source, MAX_WIDTH, MAX_HEIGHT);
                        value.getSignatureElement().setBitmap(newImage);
                        value.getSignatureElement().save();
                    }
                }
            }
        }
    }

    /* Builds a condition from its JSON form, with fallbacks for blank or unsupported values. */
    public static final class ConditionFactory
    {
        /**
         * A blank value yields FormSyncHelper(26). JSON that is not an object, an unsupported
         * Format, or a parse error (including a missing ConditionObject) yields
         * FormSyncHelper(27). Only the two AnyOf/AllOf formats produce a PredicateGroup.
         */
        public static RuleChecker parse(String value)
        {
            RuleChecker condition = null;
            if (StringUtils.isBlank(value) == false)
            {
                JSONTokener parser = new JSONTokener(value);
                try
                {
                    Object object = parser.nextValue();
                    // Only the AnyOf/AllOf formats are supported.
                    if (object instanceof JSONObject)
                    {
                        JSONObject data = (JSONObject)object;
                        // optString gives an empty string for a missing Format, so the comparisons
                        // never see null.
                        String format = data.optString("Format");
                        if ((format.equals("AnyOfAllOfFormat") == true) || 
                            (format.equals("AnyOfAllOfRoleFormat") == true)) condition = new PredicateGroup(data.getJSONObject("ConditionObject"));
                    }
                }
                catch (JSONException ex) { }
                if (condition == null) condition = new FormSyncHelper(27);
            }
            else condition = new FormSyncHelper(26);
            return condition;
        }
    }
}
