package com.nortedor.mpost.remote;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import com.nortedor.mpost.business.BreakManager;
import com.nortedor.mpost.business.ShiftManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.BreakBucketOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.RoundIncidentDAE;
import com.nortedor.mpost.dataaccess.dom.ScheduledEventDAE;
import com.nortedor.mpost.dataaccess.dom.ShiftInfoDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingSessionContentDAE;
import com.nortedor.mpost.dataaccess.dom.TrainingSessionDAE;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Remote {

    public static class TrainingSession {
        private TrainingSession() {
        }

        /**
         * Synchronize the set of TrainingSession adHoc local objects with the list available on the server
         * @param context Android application context
         * @return True if the training sessions were completely synchronized, false otherwise
         */
        public static boolean synchronize(Context context) {
            boolean ok = false;
            List<Tools.Types.KeyValuePair<String, Date>> serverTrainingSessions = Repository.getMobileGuardManager().getAdhocTrainingSessions();
            if (serverTrainingSessions != null) {
                Map<String, Date> serverCourses = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> pair: serverTrainingSessions) {
                    // If the server lists a key twice, the later date wins.
                    serverCourses.put(pair.getKey(), pair.getValue());
                }
                List<TrainingSessionDAE> localTrainingSessions = DataContext.FindCollectionBySql(context, TrainingSessionDAE.class, "SELECT * FROM TrainingSession");
                for (TrainingSessionDAE t: localTrainingSessions) {
                    String guid = t.getId();
                    // A local session the server no longer lists is compared against a null server
                    // date. Any session that fails this comparison is deleted. A matching session
                    // is removed from the map, so the map ends up holding only the sessions to
                    // download. A changed session is deleted here and then fetched again below,
                    // because its guid stays in the map.
                    if (!Tools.Dates.equals(serverCourses.get(guid), t.getStateDate(), true)) {
                        // The content rows point to the session through FK_TrainingSession. They
                        // are removed before the session itself so no content is left behind for a
                        // session that is gone.
                        DataContext.getDatabase(context).execSQL("DELETE FROM TrainingSessionContent WHERE FK_TrainingSession=?", new Object[] { guid });
                        DataContext.DeleteObject(context, t);
                    } else {
                        serverCourses.remove(guid);
                    }
                }
                ok = true;
                for (String guid: serverCourses.keySet()) {
                    // The loop stops at the first session that cannot be fetched, and the method
                    // then returns false. Sessions already saved stay saved. The rest are still
                    // missing locally, so the next synchronize picks them up again.
                    ok = TrainingSession.ensureLoaded(context, guid);
                    if (!ok) break;
                }
            }
            return ok;
        }

        private static int getCoursesDurationMinutes(List<IMobileGuardManager.AdhocTrainingSessionContentMGE> contents) {
            int durationMinutes = 0;
            if (contents != null) {
                for (IMobileGuardManager.AdhocTrainingSessionContentMGE c: contents) {
                    durationMinutes+= c.CourseDurationMinutes;
                }
            }
            return durationMinutes;
        }

        private static boolean ensureLoaded(Context context, String guid) {
            boolean ok = true;
            TrainingSessionDAE t = DataContext.FindObjectById(context, TrainingSessionDAE.class, guid);
            // The server is contacted only when the session is missing locally. False means the
            // server returned no detail for this guid.
            if (t == null) {
                IMobileGuardManager.AdhocTrainingSessionMGE sessionMGE = Repository.getMobileGuardManager().getAdhocTrainingSessionDetail(guid);
                if (sessionMGE != null) {
                    t = new TrainingSessionDAE(sessionMGE.Guid);
                    t.setServerId(sessionMGE.Id);
                    t.setStateDate(sessionMGE.StateDate);
                    t.setScheduledDate(sessionMGE.ScheduledDate);
                    t.setStatus(sessionMGE.Status);
                    t.setParticipantGUID(sessionMGE.ParticipantGUID);
                    t.setOfficerID(sessionMGE.OfficerID);
                    t.setOfficerName(sessionMGE.OfficerName);
                    // The total of the course durations, for example courses of 30 and 45 minutes
                    // give 75. Null contents give 0.
                    t.setCoursesDurationMinutes(TrainingSession.getCoursesDurationMinutes(sessionMGE.Contents));
                    DataContext.SaveObject(context, t, true);
                    if (sessionMGE.Contents != null) {
                        for (IMobileGuardManager.AdhocTrainingSessionContentMGE c: sessionMGE.Contents) {
                            // A content row that already exists with this guid is kept unchanged
                            // and is not relinked to this session.
                            TrainingSessionContentDAE content = DataContext.FindObjectById(context, TrainingSessionContentDAE.class, c.Guid);
                            if (content == null) {
                                content = new TrainingSessionContentDAE(c.Guid);
                                content.setServerId(c.Id);
                                content.setTrainingSessionID(sessionMGE.Guid);
                                content.setCourseID(c.CourseID);
                                content.setCourseGUID(c.CourseGUID);
                                content.setCourseTitle(c.CourseTitle);
                                content.setCourseDescription(c.CourseDescription);
                                content.setCourseDurationMinutes(c.CourseDurationMinutes);
                                DataContext.SaveObject(context, content, true);
                            }
                        }
                    }
                } else {
                    ok = false;
                }
            }
            return ok;
        }

    }

    public static class SiteTag {

        private SiteTag() {
        }

        public static boolean loadForUser(Context context, String username) {
            boolean ok = false;
            List<IMobileGuardManager.SiteTagMGE> tags = Repository.getMobileGuardManager().getUserSiteTags(username);
            if (tags != null) {
                ok = true;
                SupportSQLiteDatabase database = DataContext.getDatabase(context);
                // All inserts go in one transaction, so a failure part-way through leaves none of
                // them saved.
                database.beginTransaction();
                try {
                    for (IMobileGuardManager.SiteTagMGE t: tags) {
                        StripDAE sitetag = new StripDAE();
                        if (!sitetag.load(database, t.Id)) {
                            sitetag.setId(t.Id);
                            sitetag.setReference(t.Reference);
                            // The type is always set to this value, whatever the server sent. Tags
                            // that already exist locally are left as they are.
                            sitetag.setType("SetControllerGuardroom");
                            sitetag.setObjectID(t.ObjectID);
                            sitetag.insert(database);
                        }
                    }
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }

            }
            // False only when the server returns null. An empty tag list counts as success.
            return ok;
        }

        /**
         * Synchronizes the local site tag list with the tag list available on the server
         * @param context
         * @return True if the tag list was completely synchronized, false otherwise
         */
        public static boolean synchronize(Context context) {
            boolean ok = false;
            List<String> tagTypes = new ArrayList<>();
            tagTypes.add("StartShiftTag");
            tagTypes.add("StartPostStrip");
            tagTypes.add("StartPauseStrip");
            tagTypes.add("RotateStrip");
            tagTypes.add("EndPostStrip");
            tagTypes.add("EndPauseStrip");
            tagTypes.add("EndShiftTag");
            tagTypes.add("MovingPostStrip");
            tagTypes.add("InstructionValidation");
            tagTypes.add("Material");
            tagTypes.add("FleetVehicle");
            tagTypes.add("EventStrip");
            tagTypes.add("IncidentStrip");
            tagTypes.add("Bunch");
            tagTypes.add("CampaignElement");

            List<Tools.Types.KeyValuePair<String, Date>> serverSiteTags = Repository.getMobileGuardManager().getSiteTags(tagTypes);
            if (serverSiteTags != null) {
                Map<String, Date> siteTagsMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> pair: serverSiteTags) {
                    siteTagsMap.put(pair.getKey(), pair.getValue());
                }
                // Builds "SELECT * FROM Strip WHERE Type IN ('StartShiftTag', 'StartPostStrip',
                // ...)" from the fixed list above. Strips of any other type, such as
                // "SetControllerGuardroom" rows from loadForUser, are never deleted by this
                // method.
                String stripSQL = "SELECT * FROM Strip WHERE Type IN (";
                boolean firstParam = true;
                for (String tt: tagTypes) {
                    if (!firstParam) {
                        stripSQL += ", ";
                    } else {
                        firstParam = false;
                    }
                    stripSQL += "'" + tt + "'";
                }
                stripSQL += ")";
                List<StripDAE> localStrips = DataContext.findCollectionBySql(context, StripDAE.class, stripSQL, null);
                SupportSQLiteDatabase database = DataContext.getDatabase(context);
                database.beginTransaction();
                try {
                    for (StripDAE s: localStrips) {
                        String guid = s.getId();
                        if (!Tools.Dates.equals(siteTagsMap.get(guid), s.getStateDate(), true)) {
                            s.delete(context);
                        } else {
                            siteTagsMap.remove(guid);
                        }
                    }
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
                List<String> tagsToLoad = new ArrayList<>(siteTagsMap.keySet());
                ok = true;
                while (!tagsToLoad.isEmpty() && ok) {
                    int item_count = 200;
                    if (tagsToLoad.size() < 200) {
                        item_count = tagsToLoad.size();
                    }
                    List<String> currentTagsToLoad = new ArrayList<>(item_count);
                    int last = tagsToLoad.size() - 1;
                    for (int i = 0; i < item_count; i++) {
                        // Each batch takes up to 200 keys from the end of the list, so every
                        // remove is a removal of the last element. For example, 450 keys are sent
                        // as batches of 200, 200 and 50. Loading stops at the first batch that
                        // comes back incomplete.
                        currentTagsToLoad.add(tagsToLoad.get(last));
                        tagsToLoad.remove(last);
                        last--;
                    }
                    ok = loadTags(context, currentTagsToLoad);
                }
            }
            return ok;
        }

        private static boolean loadTags(Context context, List<String> tagsToLoad) {
            // Return true if all the tags in the list where retrieved
            boolean ok = true;
            if (tagsToLoad != null) {
                if (!tagsToLoad.isEmpty()) {
                    List<IMobileGuardManager.SiteTagMGE> tagDetailsList = Repository.getMobileGuardManager().getSiteTagsDetails(tagsToLoad);
                    if (tagDetailsList != null) {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try {
                            for (IMobileGuardManager.SiteTagMGE t: tagDetailsList) {
                                StripDAE s = new StripDAE();
                                if (!s.load(context, t.Id)) {
                                    s.setId(t.Id);
                                    s.setReference(t.Reference);
                                    s.setType(t.Type);
                                    s.setName(t.Name);
                                    s.setGuardroomID(t.GuardroomID);
                                    s.setObjectID(t.ObjectID);
                                    s.setStateDate(t.StateDate);
                                    s.insert(context);
                                }
                                // The caller's list is changed in place. Each returned id is
                                // struck off, so whatever is left afterwards was requested but not
                                // returned.
                                tagsToLoad.remove(t.Id);
                            }
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                    // True only if the server returned every requested id. A null reply leaves the
                    // list full and gives false. An empty list gives true without a server call.
                    ok = tagsToLoad.isEmpty();
                }
            }
            return ok;
        }
    }

    public static class Shift {
        private Shift() {
        }

        public static boolean loadUserShiftInfo(Context context, String username) {
            boolean ok = true;
            IMobileGuardManager.GetShiftInfoResult shiftInfoResult = Repository.getMobileGuardManager().getShiftInfo(username, true, true);
            if (shiftInfoResult != null) {
                // Reset the local shift info
                ShiftManager.resetShiftInfo(context);
                ShiftInfoDAE shiftInfo = ShiftManager.getShiftInfo(context);
                shiftInfo.setShiftStatusKnown(true);
                shiftInfo.setBreakStatusKnown(true);
                //? Save the info the local cache
                // Shift
                if (shiftInfoResult.Shift != null) {
                    shiftInfo.setInShift(true);
                    shiftInfo.setShiftScheduledStart(shiftInfoResult.Shift.ScheduledStartDate);
                    shiftInfo.setShiftScheduledEnd(shiftInfoResult.Shift.ScheduledEndDate);
                    shiftInfo.setShiftRealStart(shiftInfoResult.Shift.RealStartDate);
                    shiftInfo.setShiftGuardroomID(shiftInfoResult.Shift.GuardroomID);
                }
                // This call receives the object after the shift dates and guardroom are copied and
                // before the post, break, training and rotate fields are filled.
                ShiftManager.setShiftBreakAllowance(context, shiftInfo);
                // Post
                if (shiftInfoResult.Post != null) {
                    shiftInfo.setInPost(true);
                    shiftInfo.setPostStart(shiftInfoResult.Post.StartDate);
                }
                // Break
                if (shiftInfoResult.Pause != null) {
                    shiftInfo.setInBreak(true);
                    shiftInfo.setBreakStart(shiftInfoResult.Pause.StartDate);
                    shiftInfo.setBreakTemplateID(shiftInfoResult.Pause.BreakTemplateGUID);
                }
                // Training
                if (shiftInfoResult.Training != null) {
                    shiftInfo.setInTraining(true);
                    shiftInfo.setTrainingStart(shiftInfoResult.Training.StartDate);
                }
                // Rotate
                if (shiftInfoResult.Rotate != null) {
                    shiftInfo.setInXRay(true);
                    shiftInfo.setRotateStart(shiftInfoResult.Rotate.StartDate);
                }
                shiftInfo.update(context);

                if (shiftInfoResult.BreakBucketOccurrences != null) {
                    for (IMobileGuardManager.BreakBucketOccurrenceMGE occurrence : shiftInfoResult.BreakBucketOccurrences) {
                        if (!Tools.Strings.isEmpty(occurrence.BreakBucketTemplateGuid)) {
                            // Only the first local occurrence for each template is looked at.
                            // Server occurrences with a blank template guid, or with no local
                            // match, are skipped.
                            BreakBucketOccurrenceDAE localOccurrence =
                                    DataContext.findFirst(
                                            context, BreakBucketOccurrenceDAE.class,
                                            "FK_BreakBucketTemplate=?", occurrence.BreakBucketTemplateGuid,
                                            null);
                            if (localOccurrence != null) {
                                // Occurrences are only ever marked used, never unmarked. The
                                // update runs only when the flag actually changes.
                                if (!localOccurrence.isUsed()) {
                                    localOccurrence.setUsed(true);
                                    localOccurrence.update(context);
                                }
                            }
                        }
                    }
                }

                // Runs after the shift info and break occurrences are saved, so the refresh sees
                // the new state.
                BreakManager.Notifications.refresh(context);
            } else {
                // False only when the server returns null. Whatever the server result, the local
                // shift info is not touched in that case.
                ok = false;
            }
            return ok;
        }
    }

    public static class ScheduledEvent {
        private ScheduledEvent() {
        }

        public static boolean loadInitialScheduledEvents(Context context) {
            boolean ok = false;
            List<IMobileGuardManager.ScheduledEventMGE> scheduledEvents = Repository.getMobileGuardManager().getInitialScheduledEvents();
            if (scheduledEvents != null) {
                // Create the scheduled events missing from the local DB
                for (IMobileGuardManager.ScheduledEventMGE evt: scheduledEvents) {
                    ScheduledEventDAE eventDAE = DataContext.FindObjectById(context, ScheduledEventDAE.class, evt.Id);
                    if (eventDAE == null) {
                        eventDAE = new ScheduledEventDAE(evt.Id);
                        eventDAE.setName(evt.Name);
                        eventDAE.setScheduledDateUTC(evt.ScheduledDateUtc);
                        eventDAE.setType(evt.Type);
                        eventDAE.setObjectId(evt.ObjectId);
                        eventDAE.setIsStarted(false);
                        DataContext.SaveObject(context, eventDAE, true);
                    }
                }

                // Ensure that all the scheduled events "object" are loaded and available in the local DB
                ok = true;
                // A second pass that runs only after all missing events are saved. Null types
                // count as empty, and types other than "Round" and "Event" need nothing loaded.
                // The pass stops at the first object that fails to load, but the events created
                // above remain saved.
                for (IMobileGuardManager.ScheduledEventMGE evt: scheduledEvents) {
                    String evtType = Tools.Strings.emptyIfNull(evt.Type);
                    if (evtType.equals("Round")) {
                        ok = Course.ensureLoaded(context, evt.ObjectId);
                        if (!ok) break;
                    } else if (evtType.equals("Event")) {
                        ok = Event.ensureLoaded(context, evt.ObjectId);
                        if (!ok) break;
                    }
                }
            }
            return ok;
        }
    }

    public static class RoundIncident {
        private RoundIncident() {
        }

        /**
         * Synchronizes the local round incidents with the list available on the server.
         * The round incidents are created only if they don't exist on the local cache
         * @param context       Android application context
         * @return              Return 'true' when the Round Incidents where fully loaded into the local cache, 'false' otherwise
         */
        public static boolean synchronize(Context context) {
            boolean ok = false;
            List<Tools.Types.KeyValuePair<String, Date>> serverIncidents = Repository.getMobileGuardManager().getRoundIncidents();
            if (serverIncidents != null) {
                Map<String, Date> serverIncidentMap = new HashMap<>();
                for (Tools.Types.KeyValuePair<String, Date> pair: serverIncidents) {
                    serverIncidentMap.put(pair.getKey(), pair.getValue());
                }
                List<RoundIncidentDAE> localIncidents = DataContext.FindCollectionBySql(context, RoundIncidentDAE.class, "SELECT * FROM RoundIncident");
                for (RoundIncidentDAE incident: localIncidents) {
                    String guid = incident.getId();
                    if (!Tools.Dates.equals(serverIncidentMap.get(guid), incident.getStateDate(), true)) {
                        // Incident strips are stored with ObjectID set to the incident id. They
                        // are deleted before the incident so none are left behind.
                        DataContext.getDatabase(context).execSQL("DELETE FROM Strip WHERE ObjectID=?", new Object[] { guid });
                        DataContext.DeleteObject(context, incident);
                    } else {
                        serverIncidentMap.remove(guid);
                    }
                }
                List<String> incidentsToLoad = new ArrayList<>(serverIncidentMap.keySet());
                ok = true;
                while (!incidentsToLoad.isEmpty() && ok) {
                    // Works in batches of 100 ids, taken from the end of the list the same way as
                    // the site tag batches.
                    int item_count = 100;
                    if (incidentsToLoad.size() < 100) {
                        item_count = incidentsToLoad.size();
                    }
                    List<String> incidentsToLoadPart = new ArrayList<>(item_count);
                    int last = incidentsToLoad.size() - 1;
                    for (int i = 0; i < item_count; i++) {
                        incidentsToLoadPart.add(incidentsToLoad.get(last));
                        incidentsToLoad.remove(last);
                        last--;
                    }
                    ok = loadRoundIncidents(context, incidentsToLoadPart);
                }
            }
            return ok;
        }

        /**
         * Load the given round incidents.
         * Return true when the all the Round incidents where loaded, false otherwise
         * @param context
         * @param incidentGuids
         * @return
         */
        private static boolean loadRoundIncidents(Context context, List<String> incidentGuids) {
            boolean ok = true; // Return true we don't find incidents to download
            if (incidentGuids != null) {
                if (!incidentGuids.isEmpty()) {
                    List<IMobileGuardManager.RoundIncidentMGE> incidents =
                            Repository.getMobileGuardManager().getRoundIncidentsDetails(incidentGuids);
                    if (incidents != null) {
                        SupportSQLiteDatabase database = DataContext.getDatabase(context);
                        database.beginTransaction();
                        try {
                            for (IMobileGuardManager.RoundIncidentMGE roundIncidentMGE : incidents) {
                                RoundIncidentDAE roundIncident =
                                        DataContext.FindObjectById(context, RoundIncidentDAE.class, roundIncidentMGE.Id);
                                if (roundIncident == null) {
                                    roundIncident = new RoundIncidentDAE(roundIncidentMGE.Id);
                                    roundIncident.setName(roundIncidentMGE.Name);
                                    roundIncident.setReportRequested(roundIncidentMGE.ReportRequested);
                                    roundIncident.setPriority(roundIncidentMGE.Priority);
                                    // The stored state date is rebuilt from its POSIX value rather
                                    // than kept as received.
                                    roundIncident.setStateDate(Tools.Dates.getDateFromPosix(Tools.Dates.getPosix(roundIncidentMGE.StateDate)));
                                    DataContext.SaveObject(context, roundIncident, true);
                                    // Strips are only created together with a new incident. An
                                    // incident that already exists locally does not get its strips
                                    // refreshed.
                                    if (roundIncidentMGE.Strips != null) {
                                        for (IMobileGuardManager.IncidentStripMGE strip : roundIncidentMGE.Strips) {
                                            StripDAE localStrip = new StripDAE();
                                            if (!localStrip.load(context, strip.Id)) {
                                                localStrip.setId(strip.Id);
                                                localStrip.setReference(strip.Reference);
                                                localStrip.setObjectID(roundIncidentMGE.Id);
                                                localStrip.setType("IncidentStrip");
                                                localStrip.insert(context);
                                            }
                                        }
                                    }
                                }
                                // Each returned id is removed even when the incident already
                                // existed locally. Only ids the server did not return cause a
                                // false result.
                                incidentGuids.remove(roundIncidentMGE.Id);
                            }
                            database.setTransactionSuccessful();
                        }
                        finally {
                            database.endTransaction();
                        }
                    }
                    ok = incidentGuids.isEmpty();
                }
            }
            return ok;
        }
    }
}
