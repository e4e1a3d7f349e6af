/*
 * Maps database rows to objects and runs raw SQL on the application's SQLite database. One cached
 * helper per application context supplies the database that every query and write uses. Three
 * families of lookups exist: DataObject methods build objects through BuildObject, LoadObject,
 * Insert, Update and Delete; DataObject2 methods take table name and columns from a throwaway
 * instance and fill rows through loadEntity; QueryObject methods run free SQL and fill rows
 * through buildEntity. Each lookup creates objects by reflection, so target classes need an
 * accessible no-argument constructor. Rows whose object cannot be created are skipped. Two cleanup
 * routines empty lists of tables, and the full one also resets stored sync markers.
 */
package com.nortedor.mpost.dataaccess;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class DataContext {
    /**
     * Holds one helper per application context. getDatabase fills it lazily, and closeAll and
     * CloseContext empty it. Hashtable rejects null keys, which is why getDatabase returns before
     * touching the map when the context is null.
     */
    private static final Hashtable<Context, DatabaseHelper> m_helpers = new Hashtable<>();

    public static SupportSQLiteDatabase getDatabase(Context context) {
        if (context != null) {
            // Uses the application context as the key, so every activity or service of the same
            // application maps to one key and shares one helper instead of opening its own.
            Context m_context = context.getApplicationContext();
            DatabaseHelper helper = m_helpers.get(m_context);
            if (helper == null) {
                helper = new DatabaseHelper(m_context);
                m_helpers.put(m_context, helper);
            }
            return helper.getDatabase();
        } else {
            // A null context gives a null database. The DataObject2 and QueryObject lookups check
            // for this and return null or an empty list.
            return null;
        }
    }

    /**
     * Closes the databases and clears the cached database helpers.
     *
     * Reconnection will happen automatically if any other DataContext call is made.
     */
    public static void closeAll() {
        for (DatabaseHelper helper : m_helpers.values()) {
            helper.Close();
        }
        // Clearing after closing means the next getDatabase call cannot hand back a closed helper;
        // it builds a new one instead.
        m_helpers.clear();
    }

    public static <T extends DataObject> T FindObjectById(Context context, Class<T> cls, String Id) {
        T retObj;
        try {
            // Reflection failures are swallowed here and reported as a null result, the same as a
            // row that was not found.
            retObj = cls.newInstance();
        } catch (IllegalAccessException | InstantiationException iex) {
            return null;
        }
        retObj.setId(Id);
        // The id must be set before LoadObject because the object loads itself by that id. A false
        // return is treated as not found.
        if (!retObj.LoadObject(getDatabase(context))) return null;
        return retObj;
    }

    public static <T extends DataObject> List<T> FindCollectionBySql(Context context, Class<T> cls, String sql, Object... params) {
        List<T> retList = new ArrayList<T>();

        String[] args = null;
        // An explicit null array leaves args null, so the query runs without bindings. A call with
        // no extra arguments gives an empty array, which is still passed as bindings.
        if (params != null) {
            args = new String[params.length];
            // Each parameter becomes a bind string. For example, (someDate, 5, null) becomes
            // [dateToSqlString(someDate), "5", null], so dates always use the shared SQL date
            // format instead of Date.toString.
            for (int i = 0, n = params.length; i < n; i++) {
                Object param = params[i];
                if (param instanceof Date)
                    args[i] = Tools.Dates.dateToSqlString((Date) param);
                else
                    args[i] = (param != null) ? param.toString() : null;
            }
        }

        Cursor c = query(getDatabase(context), sql, args);
        try {
            // moveToFirst returns false on an empty result, so the loop is skipped and an empty
            // list, never null, is returned.
            if (c.moveToFirst())
                while (!c.isAfterLast()) {
                    T o = null;
                    try {
                        o = cls.newInstance();
                    } catch (IllegalAccessException | InstantiationException iex) {
                    }
                    // A row whose instance could not be created is skipped, but the cursor still
                    // advances so the loop cannot stall.
                    if (o != null) {
                        o.BuildObject(c);
                        retList.add(o);
                    }
                    c.moveToNext();
                }
        } finally {
            // Closing in finally releases the cursor even when BuildObject throws partway through
            // the rows.
            c.close();
        }
        return retList;
    }

    public static <T extends DataObject> T FindObjectBySql(Context context, Class<T> cls, String sql, Object... params) {
        // Every matching row is built, and only the first is returned. Callers that expect many
        // rows should limit the SQL themselves.
        List<T> retList = FindCollectionBySql(context, cls, sql, params);
        if (retList == null) return null;
        return !retList.isEmpty() ? retList.get(0) : null;
    }

    public static List<String> getStringsBySql(Context context, String sql) {
        return getStringsBySql(context, sql, null);
    }

    public static List<String> getStringsBySql(Context context, String sql, String[] args) {
        List<String> retList = new ArrayList<String>();
        Cursor c = query(getDatabase(context), sql, args);
        if (c.moveToFirst())
            while (!c.isAfterLast()) {
                // Reads column 0 of each row as a string. Extra columns in the SQL are ignored.
                retList.add(c.getString(0));
                c.moveToNext();
            }
        c.close();
        return retList;
    }

    public static int getIntBySql(SupportSQLiteDatabase db, String sql, String[] args) {
        Cursor c = query(db, sql, args);
        try {
            int retValue = 0;
            // The isNull check turns an SQL NULL into 0. An aggregate such as SUM over no rows
            // returns NULL and therefore yields 0, as does a query with no rows.
            if (c.moveToFirst() && !c.isNull(0))
                retValue = c.getInt(0);
            return retValue;
        } finally {
            c.close();
        }
    }

    public static int getIntBySql(Context context, String sql, String[] args) {
        return getIntBySql(getDatabase(context), sql, args);
    }

    public static int getIntBySql(Context context, String sql, String arg) {
        // Wraps a single argument into a one-element array. A null argument means the query runs
        // with no bindings.
        return getIntBySql(context, sql, arg != null ? new String[]{arg} : null);
    }

    public static int getIntBySql(Context context, String sql) {
        // The String[] cast selects the array overload. A bare null would be ambiguous between the
        // String and String[] versions.
        return getIntBySql(context, sql, (String[]) null);
    }

    public static void SaveObject(Context context, DataObject obj, boolean Insert) {
        SupportSQLiteDatabase db = getDatabase(context);
        // An object without an id always gets a fresh GUID and is inserted, whatever the caller
        // passed for Insert.
        if (Tools.Strings.isEmpty(obj.getId())) {
            obj.setId(Tools.Strings.newGUID());
            Insert = true;
        }
        if (Insert)
            obj.Insert(db);
        else
            obj.Update(db);
    }

    public static void SaveObject(Context context, DataObject obj) {
        // Defaults to update, so a new object is only inserted here when its id is empty.
        SaveObject(context, obj, false);
    }

    public static void DeleteObject(Context context, DataObject obj) {
        obj.Delete(getDatabase(context));
    }

    /**
     * *****************************************************
     * DataObject2 Extensions
     * *****************************************************
     */

    public static <T extends DataObject2> T findBySql(Context context, Class<T> cls, String sql, String[] args) {
        // Only the first row is loaded. The result is null when there are no rows, the database is
        // null, or the instance cannot be created.
        T retObj = null;

        SupportSQLiteDatabase db = getDatabase(context);
        if (db != null) {
            Cursor c = query(db, sql, args);
            try {
                if (c.moveToFirst()) {
                    try {
                        retObj = cls.newInstance();
                    } catch (IllegalAccessException | InstantiationException iex) {
                    }
                    if (retObj != null) {
                        retObj.loadEntity(c);
                    }
                }
            } finally {
                c.close();
            }
        }
        return retObj;
    }

    public static <T extends DataObject2> List<T> findCollectionBySql(Context context, Class<T> cls, String sql, String[] args) {
        List<T> retList = new ArrayList<T>();
        SupportSQLiteDatabase db = getDatabase(context);
        if (db != null) {
            Cursor c = query(db, sql, args);
            try {
                if (c.moveToFirst())
                    while (!c.isAfterLast()) {
                        T o = null;
                        try {
                            o = cls.newInstance();
                        } catch (IllegalAccessException | InstantiationException iex) {
                        }
                        if (o != null) {
                            // Each row gets its own fresh instance, so the objects in the list
                            // never share state.
                            o.loadEntity(c);
                            retList.add(o);
                        }
                        c.moveToNext();
                    }
            } finally {
                c.close();
            }
        }
        return retList;
    }

    public static <T extends DataObject2> List<T> findAll(Context context, Class<T> cls) {
        // The casts pick the array overload. All nulls mean every row of the table, in the
        // database's own order.
        return findAll(context, cls, (String) null, (String[]) null, (String) null);
    }

    public static <T extends DataObject2> List<T> findAll(Context context, Class<T> cls, String selection, String selectionArg, String orderBy) {
        return findAll(context, cls, selection, selectionArg != null ? new String[]{selectionArg} : null, orderBy);
    }

    public static <T extends DataObject2> List<T> findAll(Context context, Class<T> cls, String selection, String[] selectionArgs, String orderBy) {
        List<T> retList = new ArrayList<T>();
        // This instance is used only as a template for table name and column list. The rows
        // themselves are loaded into new instances below.
        DataObject2 obj = null;
        try {
            obj = cls.newInstance();
        } catch (IllegalAccessException | InstantiationException iex) {
        }
        if (obj != null) {
            SupportSQLiteDatabase db = getDatabase(context);
            if (db != null) {
                // A null selection adds no WHERE clause and a null orderBy adds no ORDER BY. The
                // selection's ? placeholders are bound from selectionArgs in order.
                Cursor c = db.query(
                        SupportSQLiteQueryBuilder.builder(obj.getTableName())
                                .columns(obj.getColumns())
                                .selection(selection, selectionArgs)
                                .orderBy(orderBy)
                                .create()
                );
                try {
                    if (c.moveToFirst())
                        while (!c.isAfterLast()) {
                            T o = null;
                            try {
                                o = cls.newInstance();
                            } catch (IllegalAccessException | InstantiationException iex) {
                            }
                            if (o != null) {
                                o.loadEntity(c);
                                retList.add(o);
                            }
                            c.moveToNext();
                        }
                } finally {
                    c.close();
                }
            }
        }
        return retList;
    }

    public static <T extends DataObject2> void forEach(Context context, Class<T> cls, IForEachAction<T> action) {
        // Runs the action over every row of the table, with no filter and no ordering.
        forEach(context, cls, action, (String) null, (String[]) null, (String) null);
    }

    public static <T extends DataObject2> void forEach(Context context, Class<T> cls, IForEachAction<T> action, String selection) {
        forEach(context, cls, action, selection, (String[]) null, (String) null);
    }

    public static <T extends DataObject2> void forEach(Context context, Class<T> cls, IForEachAction<T> action, String selection, String selectionArg, String orderBy) {
        forEach(context, cls, action, selection, selectionArg != null ? new String[]{selectionArg} : null, orderBy);
    }

    public static <T extends DataObject2> void forEach(Context context, Class<T> cls, IForEachAction<T> action, String selection, String[] selectionArgs, String orderBy) {
        T obj = null;

        try {
            obj = cls.newInstance();
        } catch (IllegalAccessException | InstantiationException iex) {
        }

        // Nothing is queried when the action is null or the template instance cannot be created,
        // so the action is simply never called.
        if (action != null && obj != null) {
            SupportSQLiteDatabase db = getDatabase(context);
            if (db != null) {
                Cursor c = db.query(
                        SupportSQLiteQueryBuilder.builder(obj.getTableName())
                                .columns(obj.getColumns())
                                .selection(selection, selectionArgs)
                                .orderBy(orderBy)
                                .create()
                );
                try {
                    if (c.moveToFirst())
                        while (!c.isAfterLast()) {
                            // A fresh instance per row lets the action keep the object it
                            // receives. Rows are streamed one at a time rather than collected into
                            // a list.
                            T o = null;
                            try {
                                o = cls.newInstance();
                            } catch (IllegalAccessException | InstantiationException iex) {
                            }
                            if (o != null) {
                                o.loadEntity(c);
                                //noinspection ConstantConditions
                                action.apply(context, o);
                            }
                            c.moveToNext();
                        }
                } finally {
                    c.close();
                }
            }
        }
    }

    public static <T extends DataObject2> T findFirst(Context context, Class<T> cls) {
        return findFirst(context, cls, (String) null, (String[]) null, (String) null);
    }

    public static <T extends DataObject2> T findFirst(Context context, Class<T> cls, String selection) {
        return findFirst(context, cls, selection, (String[]) null, (String) null);
    }

    public static <T extends DataObject2> T findFirst(Context context, Class<T> cls, String selection, String selectionArg, String orderBy) {
        return findFirst(context, cls, selection, selectionArg != null ? new String[]{selectionArg} : null, orderBy);
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static <T extends DataObject2> T findFirst(Context context, Class<T> cls, String selection, String[] selectionArgs, String orderBy) {
        // The template instance is also the returned object. It is filled from the single row, so
        // no second instance is made.
        T obj = null;

        try {
            obj = cls.newInstance();
        } catch (IllegalAccessException | InstantiationException iex) {
        }

        if (obj != null) {
            SupportSQLiteDatabase db = getDatabase(context);
            if (db != null) {
                // limit("1") makes the database return at most one row even when the selection
                // matches many. orderBy decides which row that is.
                Cursor c = db.query(
                        SupportSQLiteQueryBuilder.builder(obj.getTableName())
                                .columns(obj.getColumns())
                                .selection(selection, selectionArgs)
                                .orderBy(orderBy)
                                .limit("1")
                                .create()
                );
                try {
                    // No matching row turns the template into null, so callers get null both for
                    // no row and for a failed instance or null database.
                    if (c.getCount() == 0) obj = null;
                    if (obj != null) {
                        // moveToFirst is needed because a new cursor is positioned before the
                        // first row, and loadEntity reads the current row.
                        c.moveToFirst();
                        obj.loadEntity(c);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return obj;
    }

    public static <T extends DataObject2> void deleteTable(Context context, Class<T> cls) {
        deleteTable(getDatabase(context), cls);
    }

    public static <T extends DataObject2> void deleteTable(Context context, Class<T> cls, String whereClause, String[] whereArgs) {
        deleteTable(getDatabase(context), cls, whereClause, whereArgs);
    }

    public static <T extends DataObject2> void deleteTable(SupportSQLiteDatabase db, Class<T> cls) {
        deleteTable(db, cls, null, null);
    }

    /**
     * A null database does nothing. A null whereClause deletes every row of the class's table,
     * which is what the two-argument overloads rely on.
     */
    public static <T extends DataObject2> void deleteTable(SupportSQLiteDatabase db, Class<T> cls, String whereClause, String[] whereArgs) {
        if (db != null) {
            DataObject2 obj = null;
            try {
                obj = cls.newInstance();
            } catch (IllegalAccessException | InstantiationException iex) {
            }
            if (obj != null) {
                // The table name comes from the class's template instance, so callers never pass
                // table names as strings here.
                db.delete(obj.getTableName(), whereClause, whereArgs);
            }
        }
    }

    public static <T extends DataObject2> int getRowCount(Context context, Class<T> cls) {
        return getRowCount(context, cls, null, null);
    }

    public static <T extends DataObject2> int getRowCount(Context context, Class<T> cls, String selection, String[] selectionArgs) {
        T obj = null;
        try {
            obj = cls.newInstance();
        } catch (IllegalAccessException | InstantiationException iex) {
        }
        if (obj != null) {
            // Builds a count query. For example, selection "Active=?" with args ["1"] becomes
            // "SELECT Count(*) FROM <table> WHERE Active=?" with "1" bound, and a null selection
            // counts the whole table.
            return getIntBySql(
                    context,
                    "SELECT Count(*) FROM " + obj.getTableName() + (selection != null ? " WHERE " + selection : ""),
                    selection == null ? null : selectionArgs
            );
        }

        // Returns 0 when the template cannot be created, the same as an empty table.
        return 0;
    }

    /**
     * *****************************************************
     * QueryObject Extensions
     * *****************************************************
     */

    public static <T extends QueryObject> List<T> query(Context context, Class<T> cls) {
        return query(context, cls, null, null, 0);
    }

    public static <T extends QueryObject> List<T> query(Context context, Class<T> cls, String sql) {
        return query(context, cls, sql, null, 0);
    }

    public static <T extends QueryObject> List<T> query(Context context, Class<T> cls, String sql, String[] args) {
        return query(context, cls, sql, args, 0);
    }

    public static <T extends QueryObject> List<T> query(Context context, Class<T> cls, String sql, String[] args, int Limit) {
        List<T> retList = new ArrayList<T>();
        // An empty sql falls back to the class's own default query, read from a throwaway
        // instance. A failed instance leaves sql empty, and the method then returns an empty list.
        if (Tools.Strings.isEmpty(sql))
            try {
                sql = cls.newInstance().getQuery();
            } catch (IllegalAccessException | InstantiationException iex) {
            }
        // A negative Limit returns an empty list without querying.
        if (!Tools.Strings.isEmpty(sql) && Limit >= 0) {
            // Limit 0 means no cap. Integer.MAX_VALUE stands in for it, so the loop condition
            // below stays the same for both cases.
            if (Limit == 0) Limit = Integer.MAX_VALUE;
            SupportSQLiteDatabase db = getDatabase(context);
            if (db != null) {
                Cursor c = query(db, sql, args);
                try {
                    if (c.moveToFirst())
                        while (!c.isAfterLast() && Limit > 0) {
                            T o = null;
                            try {
                                o = cls.newInstance();
                            } catch (IllegalAccessException | InstantiationException iex) {
                            }
                            if (o != null) {
                                o.buildEntity(c);
                                retList.add(o);
                                Limit--;
                            }
                            c.moveToNext();
                        }
                } finally {
                    c.close();
                }
            }
        }
        return retList;
    }

    public static <T extends QueryObject> T getFirst(Context context, Class<T> cls) {
        return getFirst(context, cls, null, null);
    }

    public static <T extends QueryObject> T getFirst(Context context, Class<T> cls, String sql) {
        return getFirst(context, cls, sql, null);
    }

    public static <T extends QueryObject> T getFirst(Context context, Class<T> cls, String sql, String[] args) {
        // Passes Limit 1 so only the first row is built, instead of building the whole result and
        // discarding the rest.
        List<T> retList = query(context, cls, sql, args, 1);

        if (retList != null && !retList.isEmpty())
            return retList.get(0);
        else
            return null;
    }

    public static void Delete(Context context, String TableName) {
        // Deletes every row of the named table, because there is no where clause.
        getDatabase(context).delete(TableName, null, null);
    }

    public static void Vacuum(Context context) {
        // VACUUM rebuilds the SQLite file, returning space freed by deletes to the file system.
        getDatabase(context).execSQL("VACUUM");
    }

    public static void checkpoint(Context context) {
        // Runs an SQLite write-ahead-log checkpoint, which copies logged changes into the main
        // database file.
        getDatabase(context).execSQL("PRAGMA wal_checkpoint");
    }

    public static void ExecuteSQLStatement(Context context, String sql) {
        getDatabase(context).execSQL(sql);
    }

    /**
     * *****************************************************
     * Clear DataBase User (Selectivo)
     * *****************************************************
     */
    public static void clearDatabaseUser(Context context) {
        // Deletes user and session data table by table, while the reference tables that
        // clearDatabaseFull also clears, such as Event or Guardroom, are left alone. The order of
        // the deletes carries no rule in the shown code apart from the final VACUUM.
        SupportSQLiteDatabase db = getDatabase(context);

        db.delete("ActionLog", null, null);
        db.delete("ApplicationUser", null, null);
        db.delete("AssignedOpenEvent", null, null);
        db.delete("AssignedAutoOpenedEvent", null, null);
        db.delete("Audit", null, null);
        db.delete("AuditChangeRecord", null, null);
        db.delete("AuditNonCompliance", null, null);
        db.delete("AuditNonComplianceAction", null, null);
        db.delete("AWSFile", null, null);
        db.delete("Base64BufferObject", null, null);
        db.delete("BreakBucketOccurrence", null, null);
        db.delete("BunchEvent", null, null);
        db.delete("DataStore", null, null);
        db.delete("EventFieldValue", null, null);
        db.delete("EventFilled", null, null);
        db.delete("EventOccurrence", null, null);
        db.delete("ExternalEvent", null, null);
        db.delete("FieldCheck", null, null);
        db.delete("FieldCheckValue", null, null);
        db.delete("File", null, null);
        db.delete("FleetVehicleReport", null, null);
        db.delete("FleetVehicleReportTemplate", null, null);
        db.delete("GeoLocation", null, null);
        db.delete("JSONStore", null, null);
        db.delete("LockInstallationAdded", null, null);
        db.delete("LogbookVolatileData", null, null);
        db.delete("LogbookDataCache", null, null);
        db.delete("LogbookEventLog", null, null);
        db.delete("LogbookGuardroom", null, null);

        // Only tests older than one day are removed
        String dateString = Tools.Dates.dateToSqlString(new Date(new Date().getTime() - (24 * 60 * 60 * 1000)));
        // The cutoff is now minus 86,400,000 ms (24*60*60*1000). It is formatted with the same
        // helper used for Date parameters and bound to the placeholder, so only rows strictly
        // earlier than it are removed.
        db.delete("LwpTestPerformed", "Date<?", new String[]{dateString});
        db.delete("Mail", null, null);
        db.delete("MailRecipient", null, null);
        db.delete("MailUser", null, null);
        db.delete("MissionOccurrence", null, null);
        db.delete("MissionTaskOccurrence", null, null);
        db.delete("NearbyLwpAlert", null, null);
        db.delete("NonCompliance", null, null);
        db.delete("ParkingViolationAdded", null, null);
        db.delete("ParkingVehicleAdded", null, null);
        db.delete("PersonAdded", null, null);
        db.delete("PlannedVisit", null, null);
        db.delete("PttChannel", null, null);
        db.delete("Right", null, null);
        db.delete("Round", null, null);
        db.delete("RoundIncidentOccurrence", null, null);
        db.delete("ScheduledEvent", null, null);
        db.delete("Session", null, null);
        db.delete("ShiftInfo", null, null);
        db.delete("StripChecked", null, null);
        db.delete("SynchronizedObject", null, null);
        db.delete("Task", null, null);
        db.delete("TaskStep", null, null);
        db.delete("TrainingReminder", null, null);
        db.delete("TrainingReminderToAck", null, null);
        db.delete("TrainingSession", null, null);
        db.delete("TrainingSessionContent", null, null);
        db.delete("Trip", null, null);
        db.delete("TripContract", null, null);
        db.delete("TripContractKey", null, null);
        db.delete("TripJob", null, null);
        db.delete("TripMaterial", null, null);
        db.delete("UserSchedule", null, null);
        db.delete("Visit", null, null);
        db.delete("VisitIdentifier", null, null);
        db.delete("VisitAdded", null, null);
        db.delete("VisitAddedIdentifier", null, null);

        // VACUUM runs last so the space freed by all the deletes above is reclaimed in one pass.
        db.execSQL("VACUUM");
    }

    /**
     * *****************************************************
     * Clear DataBase Full (ClearDatabase)
     * *****************************************************
     */
    public static void clearDatabaseFull(Context context) {
        // Unlike clearDatabaseUser, this clears the reference tables as well and removes every
        // LwpTestPerformed row, regardless of date.
        SupportSQLiteDatabase db = getDatabase(context);

        db.delete("Activity", null, null);
        db.delete("ActivityClient", null, null);
        db.delete("ActivityContract", null, null);
        db.delete("ActionLog", null, null);
        db.delete("Affiliation", null, null);
        db.delete("ApplicationUser", null, null);
        db.delete("AssignableUser", null, null);
        db.delete("AssignedOpenEvent", null, null);

        db.delete("AssignedAutoOpenedEvent", null, null);
        db.delete("Audit", null, null);
        db.delete("AuditChangeRecord", null, null);
        db.delete("AuditNonCompliance", null, null);
        db.delete("AuditNonComplianceAction", null, null);
        db.delete("Auditor", null, null);
        db.delete("AuditorCenterOfOperation", null, null);
        db.delete("AuditorDomainOfExpertise", null, null);

        db.delete("AWSFile", null, null);
        db.delete("Base64BufferObject", null, null);
        db.delete("BreakAllowance", null, null);
        db.delete("BreakBucketOccurrence", null, null);
        db.delete("BreakBucketTemplate", null, null);
        db.delete("BreakTemplate", null, null);
        db.delete("Bunch", null, null);
        db.delete("BunchEvent", null, null);
        db.delete("BunchKey", null, null);
        db.delete("BunchPermission", null, null);

        db.delete("Campaign", null, null);
        db.delete("CampaignAttribute", null, null);
        db.delete("CampaignCategory", null, null);
        db.delete("CampaignCategoryToCampaignAttribute", null, null);
        db.delete("CampaignElement", null, null);
        db.delete("CampaignElementInspection", null, null);
        db.delete("CampaignElementInspectionAnomaly", null, null);
        db.delete("CampaignElementToCampaignAttribute", null, null);
        db.delete("CampaignHierarchyLevel", null, null);
        db.delete("CampaignHierarchyNode", null, null);
        db.delete("CampaignIcon", null, null);
        db.delete("CampaignMap", null, null);
        db.delete("CampaignOccurrence", null, null);
        db.delete("CampaignToCampaignCategory", null, null);

        db.delete("CenterOfOperation", null, null);
        db.delete("CertifiedMessage", null, null);
        db.delete("CompanyUser", null, null);
        db.delete("Course", null, null);
        db.delete("CustomList", null, null);
        db.delete("CustomListItem", null, null);

        db.delete("DataStore", null, null);
        db.delete("DomainOfExpertise", null, null);
        db.delete("DomainOfExpertiseOperationCategory", null, null);
        db.delete("DueReportRule", null, null);

        db.delete("Event", null, null);
        db.delete("EventSubForm", null, null);
        db.delete("EventAuthorization", null, null);
        db.delete("EventField", null, null);
        db.delete("EventFieldConditionalPostOrder", null, null);
        db.delete("EventFieldItem", null, null);
        db.delete("EventFieldValue", null, null);
        db.delete("EventFilled", null, null);
        db.delete("EventInstruction", null, null);
        db.delete("EventOccurrence", null, null);

        db.delete("ExternalEvent", null, null);
        db.delete("FieldCheck", null, null);
        db.delete("FieldCheckItem", null, null);
        db.delete("FieldCheckList", null, null);
        db.delete("FieldCheckValue", null, null);
        db.delete("File", null, null);
        db.delete("FleetVehicle", null, null);
        db.delete("FleetVehicleReport", null, null);
        db.delete("FleetVehicleReportTemplate", null, null);

        db.delete("GdprPolicy", null, null);
        db.delete("GeoLocation", null, null);
        db.delete("Guardroom", null, null);
        db.delete("GuardroomMaterial", null, null);

        db.delete("Instruction", null, null);
        db.delete("InstructionAuthorization", null, null);

        db.delete("JSONStore", null, null);
        db.delete("Lock", null, null);
        db.delete("LockBunchReference", null, null);
        db.delete("LockInstallation", null, null);
        db.delete("LockInstallationAdded", null, null);
        db.delete("LockInstallationLevel", null, null);
        db.delete("LogbookVolatileData", null, null);
        db.delete("LogbookDataCache", null, null);
        db.delete("LogbookEventLog", null, null);
        db.delete("LogbookGuardroom", null, null);
        db.delete("Language", null, null);
        db.delete("LwpTestPerformed", null, null);

        db.delete("Mail", null, null);
        db.delete("MailRecipient", null, null);
        db.delete("MailUser", null, null);
        db.delete("Map", null, null);
        db.delete("MapElement", null, null);
        db.delete("MissionOccurrence", null, null);
        db.delete("MissionTemplate", null, null);
        db.delete("MissionTaskOccurrence", null, null);
        db.delete("MissionTaskTemplate", null, null);

        db.delete("NearbyLwpAlert", null, null);
        db.delete("NonCompliance", null, null);
        db.delete("NonComplianceItem", null, null);
        db.delete("NonComplianceTopic", null, null);
        db.delete("NonComplianceTopicPropertyVendor", null, null);

        db.delete("OperationCategory", null, null);

        db.delete("ParkingViolation", null, null);
        db.delete("ParkingViolationAdded", null, null);
        db.delete("ParkingVehicle", null, null);
        db.delete("ParkingVehicleAdded", null, null);
        db.delete("ParkingViolationRule", null, null);
        db.delete("ParkingViolationSanction", null, null);
        db.delete("ParkingViolationType", null, null);
        db.delete("ParkingViolationTypeGroup", null, null);
        db.delete("Person", null, null);
        db.delete("PersonAdded", null, null);
        db.delete("PersonCompany", null, null);
        db.delete("PlannedVisit", null, null);
        db.delete("Property", null, null);
        db.delete("PttChannel", null, null);

        db.delete("Right", null, null);
        db.delete("Role", null, null);
        db.delete("Round", null, null);
        db.delete("RoundIncident", null, null);
        db.delete("RoundIncidentOccurrence", null, null);

        db.delete("ScheduledEvent", null, null);
        db.delete("Session", null, null);
        db.delete("ShiftInfo", null, null);
        db.delete("Strip", null, null);
        db.delete("StripChecked", null, null);
        db.delete("SynchronizedObject", null, null);

        db.delete("Task", null, null);
        db.delete("TaskStep", null, null);
        db.delete("TrainingReminder", null, null);
        db.delete("TrainingReminderToAck", null, null);
        db.delete("TrainingSession", null, null);
        db.delete("TrainingSessionContent", null, null);
        db.delete("Translation", null, null);
        db.delete("TranslationSet", null, null);
        db.delete("Trip", null, null);
        db.delete("TripContract", null, null);
        db.delete("TripContractKey", null, null);
        db.delete("TripJob", null, null);
        db.delete("TripMaterial", null, null);

        db.delete("UserRightCache", null, null);
        db.delete("UserSchedule", null, null);

        db.delete("Vendor", null, null);
        db.delete("Visit", null, null);
        db.delete("VisitIdentifier", null, null);
        db.delete("VisitAdded", null, null);
        db.delete("VisitAddedIdentifier", null, null);
        db.delete("VisitCustomField", null, null);
        db.delete("VisitCustomFieldItem", null, null);
        db.delete("VisitPermission", null, null);
        db.delete("VisitSubForm", null, null);
        db.delete("VisitType", null, null);

        // The file is compacted before the sync markers are reset, so the stored state changes
        // only after every delete call has returned.
        db.execSQL("VACUUM");

        // Resets stored sync markers after the tables are emptied: the general sync date becomes
        // 0L as a long, the guardroom id becomes an empty string, and each per-entity sync date
        // becomes int 0.
        IPersistentStorage persistent = Repository.getPersistentManager();
        persistent.setLong(context, "LAST_SYNC_DATE", 0L);
        persistent.setString(context, "LAST_SYNC_GUARDROOMID", "");
        persistent.setInt(context, "LAST_PARKING_VEHICLE_SYNC_DATE", 0);
        persistent.setInt(context, "LAST_PARKING_VIOLATION_SYNC_DATE", 0);
        persistent.setInt(context, "LAST_PERSON_SYNC_DATE", 0);
        persistent.setInt(context, "LAST_COMPANYUSER_SYNC_DATE", 0);
        persistent.setInt(context, "LAST_VISITORTAG_SYNC_DATE", 0);
        persistent.setInt(context, "LAST_VISITPERMISSION_SYNC_DATE", 0);
        persistent.setInt(context, "LAST_CAMPAIGNELEMENT_SYNC_DATE", 0);
    }

    public static Cursor query(Context context, String sql) {
        return query(context, sql, null);
    }

    public static Cursor query(Context context, String sql, String[] args) {
        return query(getDatabase(context), sql, args);
    }

    public static Cursor query(SupportSQLiteDatabase db, String sql, String[] args) {
        // A null args array selects the plain overload, so SQL without placeholders runs without a
        // bind step.
        return (args != null) ? db.query(sql, args) : db.query(sql);
    }

    public static void execSQL(Context context, String sql) {
        execSQL(context, sql, null);
    }

    public static void execSQL(Context context, String sql, Object[] bindArgs) {
        execSQL(getDatabase(context), sql, bindArgs);
    }

    public static void execSQL(SupportSQLiteDatabase db, String sql, Object[] bindArgs) {
        // The same choice as query: a null bindArgs runs the statement without bindings, while a
        // non-null one binds each entry to its placeholder in order.
        if (bindArgs != null)
            db.execSQL(sql, bindArgs);
        else
            db.execSQL(sql);
    }

    public static void CloseContext(Context context) {
        // The map is keyed by application contexts, so a helper is found only when that same
        // application context object is passed in.
        DatabaseHelper helper = m_helpers.remove(context);
        if (helper != null) {
            helper.Close();
        }
    }

    // Prohibir la instanciación del DataContext
    private DataContext() {
    }

    // Interfase para operaciones en bucle al recorrer Tablas.
    public interface IForEachAction<T extends DataObject2> {
        /**
         * Called once for each loaded row, in cursor order, with the context that was passed to
         * forEach.
         */
        void apply(Context context, T obj);
    }
}
