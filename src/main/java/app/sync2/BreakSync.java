/*
 * Brings the local break allowances, break bucket templates and break templates in line with the
 * id and date lists returned by getSettings. The categories are handled in that order, and each
 * later one runs only if the one before succeeded. Stale local rows are deleted and ids that are
 * current are dropped from the lookup. The remaining ids are fetched in batches, and each batch is
 * written inside one database transaction. Bucket templates first pull in any break template they
 * reference that is not stored locally, through ChunkedSync, and the final break template pass
 * also runs through ChunkedSync.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.db.DbRecord;
import app.view.ViewInflater;
import app.model4.BreakAllowance;
import app.model4.BreakBucketTemplate;
import app.model4.BreakTemplate;
import app.model4.StripRecord;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Syncs break allowances, break bucket templates and break templates.
 */
public final class BreakSync {

    /**
     * Used by both the bucket pass and the final template pass; it drains the list it is given, so
     * callers pass a list they no longer need afterwards.
     */
    public final static class ChunkedSync {
        // Syncs break templates in batches of up to 200 ids
        public static boolean syncInBatches(Context context, ArrayList<String> chunk) {
            boolean success = true;
            while (!chunk.isEmpty() && success) {
                // Batch size is the smaller of the remaining count and 200, so 450 ids go out as
                // 200, 200 and 50.
                int max = (chunk.size() < 200 ? chunk.size() : 200);
                ArrayList<String> ids = new ArrayList<>(max);
                // Each step hands ViewInflater.moveItem the id at index i, starting from the end
                // of chunk, and takes the next index from its return value; the while loop goes on
                // until chunk is empty or a batch fails.
                for (int i = chunk.size() - 1, j = 0; j < max; ++j)
                    i = ViewInflater.moveItem(ids, chunk.get(i), chunk, i, i, -1);
                // An empty batch skips the fetch and goes straight back to the loop test.
                if (ids.isEmpty()) continue;
                // A null reply stores nothing and leaves every id in ids, so the success check
                // below ends the loop with failure.
                List<DataStore.Booking> breaks = ServiceLocator.syncInfo.fetchBreakTemplates(ids);
                if (breaks != null) {

                    SupportSQLiteDatabase trans = DatabaseManager.getDatabase(context);
                    trans.beginTransaction();

                    try {
                        for (DataStore.Booking t : breaks) {

                            BreakTemplate template = new BreakTemplate();
                            // An existing row with the same id is deleted and a fresh object is
                            // used, so the insert carries no fields over from the loaded row.
                            if (template.findByStringId(trans, t.id)) {
                                template.delete(trans);
                                template = new BreakTemplate();
                            }

                            template.id = t.id;
                            template.name = t.name;
                            template.breakDuration = t.breakDuration;
                            template.mandatory = t.mandatory;
                            template.bucketable = t.bucketable;
                            template.stateDate = t.stateDate;

                            template.insert(trans);
                            // Removing each stored id leaves in ids only the ids the server did
                            // not return.
                            ids.remove(t.id);
                        }
                        // The batch commits only if every insert completed; if one throws,
                        // endTransaction in the finally block runs without this mark and the batch
                        // is rolled back.
                        trans.setTransactionSuccessful();

                    } finally {
                        trans.endTransaction();
                    }
                }
                // A batch counts as done only when every requested id came back and was stored;
                // any gap stops further batches.
                success = ids.isEmpty();
            }
            return success;
        }
    }

    /**
     * Entry point
     */
    public static boolean syncBreaks(Context context) {

        // Stays false if getSettings returns null, so a missing settings reply reports failure.
        boolean success = false;

        DataStore.Pool result = ServiceLocator.syncInfo.getSettings();
        if (result != null) {

            // With no allowance list, allowances are left alone and success is set true so the
            // bucket and template passes still run.
            if (result.allowances != null) {

                success = true;

                // Maps each remote id to its remote stateDate; a repeated id keeps the last date.
                HashMap<String, Date> dbLookup = new HashMap<>();
                for (Pair<String, Date> w : result.allowances) dbLookup.put(w.first, w.second);
                HashSet<String> alreadyDeleted = new HashSet<>();

                List<BreakAllowance> localObjects = DatabaseManager.queryAllWith(context, BreakAllowance.class, null, null, null);
                for (BreakAllowance e : localObjects) {
                    String id = e.id;
                    Date remoteDate = dbLookup.get(id);
                    // For a local id the server does not list, get returns null and isUpToDate
                    // decides with that value.
                    if (!StringUtils.isUpToDate(remoteDate, e.stateDate)) {
                        if (!alreadyDeleted.contains(id)) {
                            // This object is now out of date.
                            // Delete its associated template objects.
                            String[] whereArgs = new String[]{e.id};
                            // Builds FK_BreakAllowance=? so the bucket templates pointing at this
                            // allowance are deleted before the allowance itself.
                            String where = String.format("%s=?", "FK_BreakAllowance");
                            DatabaseManager.deleteWhere(context, BreakBucketTemplate.class, where, whereArgs);
                            e.deleteFromContext(context);
                        }
                    } else {
                        // this one is up to date, no need to fetch it
                        dbLookup.remove(id);
                    }
                }
                // What is left in dbLookup are ids that are new on the server or stale locally;
                // only these are fetched.
                ArrayList<String> fetchIds = new ArrayList<>(dbLookup.keySet());

                while (!fetchIds.isEmpty() && success) {

                    // up to 50 items at a time
                    int size = (fetchIds.size() < 50 ? fetchIds.size() : 50);
                    // Allowance batches hold at most 50 ids, so 120 ids are fetched as 50, 50 and
                    // 20.
                    ArrayList<String> ids = new ArrayList<>(size);
                    for (int i = fetchIds.size() - 1, j = 0; j < size; ++j)
                        i = ViewInflater.moveItem(ids, fetchIds.get(i), fetchIds, i, i, -1);
                    if (ids.isEmpty()) continue;
                    // A null reply leaves ids full, which sets success false at the end of this
                    // iteration and stops the allowance pass.
                    List<DataStore.Meter> objects = ServiceLocator.syncInfo.fetchBreakAllowances(ids);
                    if (objects != null) {

                        SupportSQLiteDatabase trans = DatabaseManager.getDatabase(context);
                        trans.beginTransaction();

                        try {
                            for (DataStore.Meter w : objects) {

                                BreakAllowance object = new BreakAllowance();
                                // Same replace pattern as for templates: delete the existing row,
                                // then insert from a fresh object.
                                if (object.findByStringId(trans, w.id)) {
                                    object.delete(trans);
                                    object = new BreakAllowance();
                                }

                                object.id = w.id;
                                object.minDurationMinutes = w.minDurationMinutes;
                                object.maxDurationMinutes = w.maxDurationMinutes;
                                object.allowedBreakTimeMinutes = w.allowedBreakTimeMinutes;
                                object.active = w.active;
                                object.stateDate = w.stateDate;

                                object.insert(trans);
                                ids.remove(w.id);
                            }
                            trans.setTransactionSuccessful();

                        } finally {
                            trans.endTransaction();
                        }
                    }
                    // Any id the server skipped makes success false, which also skips the bucket
                    // and template passes.
                    success = ids.isEmpty();
                }
            } else success = true;

            // Buckets are synced only after allowances succeeded; a null bucket list leaves
            // success unchanged.
            if (success && result.buckets != null) {

                HashMap<String, Date> dbLookup = new HashMap<>();
                for (Pair<String, Date> w : result.buckets) dbLookup.put(w.first, w.second);
                HashSet<String> alreadyDeleted = new HashSet<>();

                List<BreakBucketTemplate> localObjects = DatabaseManager.queryAllWith(context, BreakBucketTemplate.class, null, null, null);
                for (BreakBucketTemplate e : localObjects) {
                    String id = e.id;
                    // A stale bucket is deleted on its own, while a current one is dropped from
                    // dbLookup.
                    if (!StringUtils.isUpToDate(dbLookup.get(id), e.stateDate)) {
                        if (!alreadyDeleted.contains(id)) {
                            e.deleteFromContext(context);
                        }
                    } else {
                        // this one is up to date, no need to fetch it
                        dbLookup.remove(id);
                    }
                }
                ArrayList<String> fetchIds = new ArrayList<>(dbLookup.keySet());

                while (!fetchIds.isEmpty() && success) {
                    // up to 100 items at a time
                    int size = (fetchIds.size() < 100 ? fetchIds.size() : 100);
                    // Bucket batches hold at most 100 ids, so 230 ids go as 100, 100 and 30.
                    ArrayList<String> ids = new ArrayList<>(size);
                    for (int i = fetchIds.size() - 1, j = 0; j < size; ++j)
                        i = ViewInflater.moveItem(ids, fetchIds.get(i), fetchIds, i, i, -1);
                    if (ids.isEmpty()) continue;
                    List<DataStore.Stage> objects = ServiceLocator.syncInfo.fetchBucketTemplates(ids);
                    if (objects != null) {

                        // fetch the break templates these buckets reference first
                        HashSet<String> btemplates = new HashSet<>();
                        // Collects the distinct non-blank break template ids that this batch of
                        // buckets refers to.
                        for (DataStore.Stage e : objects) {
                            String idRef = e.breakTemplateId;
                            if (!StringUtils.isBlank(idRef)) {
                                btemplates.add(idRef);
                            }
                        }
                        ArrayList<String> tchunk = new ArrayList<>();
                        DbRecord tq = new BreakTemplate();
                        // Only ids that loadByStringId cannot find locally are queued, so
                        // templates already stored are not fetched again.
                        for (String tid : btemplates) if (!tq.loadByStringId(context, tid)) tchunk.add(tid);
                        // All referenced templates must be stored before any bucket is written; if
                        // that sync fails, no bucket is inserted, ids stays full and the bucket
                        // pass ends in failure.
                        if (ChunkedSync.syncInBatches(context, tchunk)) {

                            SupportSQLiteDatabase trans = DatabaseManager.getDatabase(context);
                            trans.beginTransaction();

                            try {
                                for (DataStore.Stage w : objects) {

                                    BreakBucketTemplate object = new BreakBucketTemplate();
                                    if (object.findByStringId(trans, w.id)) {
                                        object.delete(trans);
                                        object = new BreakBucketTemplate();
                                    }

                                    object.id = w.id;
                                    object.breakAllowanceId = w.breakAllowanceId;
                                    object.breakTemplateId = StringUtils.normalize(w.breakTemplateId);
                                    object.durationMinutes = w.durationMinutes;
                                    object.minOffsetMinutes = w.minOffsetMinutes;
                                    object.maxOffsetMinutes = w.maxOffsetMinutes;
                                    object.rank = w.rank;
                                    object.active = w.active;
                                    object.stateDate = w.stateDate;

                                    object.insert(trans);
                                    // Removes the stored bucket id so ids ends up holding only the
                                    // ids the server did not return.
                                    ids.remove(w.id);
                                }
                                trans.setTransactionSuccessful();

                            } finally {
                                trans.endTransaction();
                            }
                        }
                    }
                    success = ids.isEmpty();
                }
            }

            // Templates are checked only after every earlier pass succeeded.
            if (success && result.templates != null) {

                HashMap<String, Date> dbLookup2 = new HashMap<>();
                for (Pair<String, Date> w : result.templates) dbLookup2.put(w.first, w.second);

                HashSet<String> associatedBookingIds = new HashSet<>();
                // Gathers each non-blank break template id still referenced by a bucket template,
                // read after the bucket pass has run.
                for (String s : DatabaseManager.queryStrings(context, "SELECT DISTINCT FK_BreakTemplate FROM BreakBucketTemplate WHERE FK_BreakTemplate IS NOT NULL", null))
                    if (!StringUtils.isBlank(s)) associatedBookingIds.add(s);

                List<BreakTemplate> localObjects2 = DatabaseManager.queryAllWith(context, BreakTemplate.class, null, null, null);
                for (BreakTemplate e : localObjects2) {
                    String id = e.id;
                    Date remoteDate = dbLookup2.get(id);
                    if (!StringUtils.isUpToDate(remoteDate, e.stateDate)) {
                        // A stale template that a bucket still references is not deleted; its id
                        // stays in dbLookup2, so it is fetched below and replaced by
                        // syncInBatches.
                        if (!associatedBookingIds.contains(id)) {
                            // This template is not referenced by any bucket template
                            String[] whereArgs = new String[]{e.id};
                            String where = "ObjectID=?";
                            // Strip records whose ObjectID equals this template id are deleted
                            // together with the template.
                            DatabaseManager.deleteWhere(context, StripRecord.class, where, whereArgs);
                            e.deleteFromContext(context);
                        }
                    } else {
                        // this one is up to date, no need to fetch it
                        dbLookup2.remove(id);
                    }
                }
                // Holds the ids new on the server plus the stale templates kept for their buckets.
                ArrayList<String> fetchIds2 = new ArrayList<>(dbLookup2.keySet());

                // The overall result becomes the template sync result; fetchIds2 is emptied as its
                // batches are taken.
                success = ChunkedSync.syncInBatches(context, fetchIds2);
            }
        }

        return success;
    }
}
