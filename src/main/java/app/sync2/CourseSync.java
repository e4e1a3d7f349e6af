/*
 * Synchronises courses and their strips from the server into the local database. purgeStaleCourses
 * compares each local course's state date with the server's list, deletes stale courses with their
 * strips, and fetches new or changed ones. fetchMissingCourses fetches only ids that have no local
 * row. Both split the pending ids into batches of up to 10 for syncCourseBatch. syncCourseBatch
 * first downloads the events and instructions the strips refer to, then writes the courses in one
 * transaction.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model4.Course;
import app.model4.StripRecord;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.view.ViewInflater;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class CourseSync {

    /**
     * Purge local courses whose stateDate doesn't match the server
     * (or that no longer exist on the server) and fetch replacements.
     */
    public static boolean purgeStaleCourses(Context ctx) {
        // Stays false only for the early return when the server sends no states; after the local
        // pass it is set to true and then tracks each batch result.
        boolean allOk = false;

        List<Pair<String, Date>> serverTips = ServiceLocator.syncInfo.getCourseStates();
        if (serverTips == null)
            return allOk;

        // Keyed by course id; if an id appears twice, the last date wins. Matching entries are
        // removed below, so the keys left are the courses that are new or changed on the server.
        HashMap<String, Date> serverStates = new HashMap<>();
        for (Pair<String, Date> tip : serverTips)
            serverStates.put(tip.first, tip.second);

        List<Course> localCourses = DatabaseManager.queryList(ctx, Course.class,
                "SELECT * FROM Course");

        for (Course localCourse : localCourses) {
            String courseId = localCourse.key;
            // A course absent from the server gets null here.
            Date serverState = serverStates.get(courseId);
            if (StringUtils.datesEqual(serverState, localCourse.stateDate)) {
                serverStates.remove(courseId);
            } else {
                // Strips are removed before the course row, and single quotes in the id are
                // doubled to keep the SQL literal intact. Example: server has A (same date), B
                // (new date), C; local has A, B, so B is deleted and B and C remain to fetch.
                DatabaseManager.execute(ctx,
                        "DELETE FROM Strip WHERE ObjectID='" + String.valueOf(courseId).replace("'", "''") + "'");
                DatabaseManager.deleteRecord(ctx, localCourse);
            }
        }

        allOk = true;
        ArrayList<String> missingSend = new ArrayList<>(serverStates.keySet());
        // Stops at the first failed batch; the remaining ids are not fetched and that failure is
        // returned.
        while (!missingSend.isEmpty() && allOk) {
            // At most 10 ids per server request: 23 pending ids go out as 10, 10 and 3.
            int batchSize = missingSend.size() < 10 ? missingSend.size() : 10;
            ArrayList<String> batch = new ArrayList<>(batchSize);
            // Move ids from the end of the pending list into the batch
            int index = missingSend.size() - 1;
            for (int i = 0; i < batchSize; i++)
                index = ViewInflater.advanceBatch(batch, missingSend.get(index), missingSend, index, index, -1);
            allOk = syncCourseBatch(ctx, batch);
        }

        return allOk;
    }

    /**
     * Fetch the given courses that are missing locally.
     */
    public static boolean fetchMissingCourses(Context ctx, HashSet<String> courseIds) {
        // Starts true, so an empty or fully present id set succeeds without any server call.
        boolean allOk = true;

        ArrayList<String> missingSend = new ArrayList<>();
        for (String courseId : courseIds) {
            // Only ids with no local Course row are queued; stored courses are not refreshed here,
            // even if outdated.
            Course existing = DatabaseManager.findById(ctx, Course.class, courseId);
            if (existing == null)
                missingSend.add(courseId);
        }

        while (!missingSend.isEmpty() && allOk) {
            int batchSize = missingSend.size() < 10 ? missingSend.size() : 10;
            ArrayList<String> batch = new ArrayList<>(batchSize);
            // Move ids from the end of the pending list into the batch
            int index = missingSend.size() - 1;
            for (int i = 0; i < batchSize; i++)
                index = ViewInflater.advanceBatch(batch, missingSend.get(index), missingSend, index, index, -1);
            allOk = syncCourseBatch(ctx, batch);
        }

        return allOk;
    }

    /**
     * Fetch a batch of courses from the server and save them locally.
     */
    public static boolean syncCourseBatch(Context ctx, ArrayList<String> courseIds) {
        // An empty batch counts as success without asking the server.
        if (courseIds.isEmpty())
            return true;

        // A null reply writes nothing and removes no id, so the caller sees false.
        List<DataStore.Subscription> subscriptions = ServiceLocator.syncInfo.getCourses(courseIds);
        if (subscriptions == null)
            return false;

        boolean allOk = true;

        // Collect ids referenced by the strips so they are fetched first
        HashSet<String> strengthPresetIds = new HashSet<>();
        HashSet<String> gateKeysTechIds = new HashSet<>();
        for (DataStore.Subscription sub : subscriptions) {
            if (sub.strips != null) {
                for (DataStore.Plan strip : sub.strips) {
                    // extraFour values go to the event download and extraFive values to the
                    // instruction sync; empty values are skipped.
                    if (!StringUtils.isEmpty(strip.extraFour))
                        strengthPresetIds.add(strip.extraFour);
                    if (!StringUtils.isEmpty(strip.extraFive))
                        gateKeysTechIds.add(strip.extraFive);
                }
            }
        }

        // Courses are written only if both dependency downloads succeed; otherwise nothing is
        // saved, no id leaves courseIds, and false is returned.
        if (EventSync.downloadEvents(ctx, strengthPresetIds)
                && InstructionSyncer.syncInstructions(ctx, gateKeysTechIds, false)) {
            SupportSQLiteDatabase db = DatabaseManager.getDatabase(ctx);
            // The whole batch is written in one transaction; anything thrown before
            // setTransactionSuccessful makes endTransaction roll all of it back.
            db.beginTransaction();
            try {
                for (DataStore.Subscription sub : subscriptions) {
                    Course course = DatabaseManager.findById(ctx, Course.class, sub.id);
                    // A course already stored is left untouched, strips included; only new courses
                    // are built from the server data.
                    if (course == null) {
                        course = new Course(sub.id);
                        course.name = sub.name;
                        course.memo = sub.memo;
                        course.courseType = sub.courseType;
                        course.maxDuration = sub.maxDuration;
                        course.minStripNumber = sub.minStripNumber;
                        // Stored normalised; this is the value purgeStaleCourses later compares
                        // with the server's date.
                        course.stateDate = StringUtils.normalizeDate(StringUtils.parseDate(sub.stateDate));
                        course.active = sub.active;
                        course.gpsTrackingInterval = sub.gpsTrackingInterval;
                        course.trackGpsPositions = sub.trackGpsPositions;
                        DatabaseManager.save(ctx, course, true);

                        if (sub.strips != null) {
                            for (DataStore.Plan strip : sub.strips) {
                                StripRecord se = new StripRecord();
                                // A strip whose id already exists locally is skipped, so it is
                                // neither duplicated nor overwritten.
                                if (!se.loadByStringId(ctx, strip.stripId)) {
                                    se.stripId = strip.stripId;
                                    se.extraOne = strip.extraOne;
                                    se.reference = strip.reference;
                                    se.extraTwo = strip.extraTwo;
                                    se.rank = strip.rank;
                                    se.objectId = sub.id;
                                    se.extraFour = strip.extraFour;
                                    se.technology = strip.technology;
                                    se.extraFive = strip.extraFive;
                                    if (strip.position != null)
                                        se.extraBlob = new TrackPoint(strip.position.latitude, strip.position.longitude);
                                    se.extraDouble = strip.extraDouble;
                                    se.extraInteger = strip.extraInteger;
                                    se.stripType = "CourseStrip";
                                    se.insertFromContext(ctx);

                                    if (!StringUtils.isEmpty(strip.extraFour))
                                        allOk &= EventSync.downloadEvent(ctx, strip.extraFour);
                                }
                            }
                        }
                    }
                    // Ids the server answered are removed, so any id left afterwards was not
                    // returned.
                    courseIds.remove(sub.id);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // False when the server left ids out or a per-strip event download failed; rows already
        // committed stay in place.
        if (!courseIds.isEmpty() || !allOk)
            return false;

        return true;
    }
}
