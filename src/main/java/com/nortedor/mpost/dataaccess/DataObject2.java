/*
 * Base for records addressed either by SQLite's rowid or by a primary key the subclass defines.
 * m_rowID starts at -1, insert stores the returned rowid, and loading reads it from the key column
 * when the key is an integer, otherwise from rowid. update and delete match on rowid when m_rowID
 * is zero or more, otherwise on the primary key. Loads select only the columns the object writes
 * plus rowid and fill the fields from the first matching row through buildEntity. The Context
 * overloads get the database from DataContext, and a null database makes the work a no-op.
 */
package com.nortedor.mpost.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.nortedor.shared.Tools;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public abstract class DataObject2 extends BuildableObject
{

    protected static final String KEY_ROWID = "rowid";

    /**
     * -1 means no row is known, and that sends update and delete to the primary key instead.
     */
    protected long m_rowID;


    public long getRowID() {
        return m_rowID;
    }

    public long insert(Context context)
    {
        return insert(DataContext.getDatabase(context));
    }

    public long insert(SupportSQLiteDatabase db)
    {
        if (db != null) {
            ContentValues values = new ContentValues();
            fillContentValues(values);

            // SQLite returns -1 here when the insert fails, and that value is kept.
            m_rowID = db.insert(getTableName(), 0, values);
        }

        // With a null database nothing is inserted, and the previous value is returned, for
        // example -1 on a new object.
        return m_rowID;
    }

    public boolean update(Context context)
    {
        return update(DataContext.getDatabase(context));
    }

    public boolean update(SupportSQLiteDatabase db)
    {
        if (db == null) return false;

        ContentValues values = new ContentValues();
        fillContentValues(values);

        String keyField;
        String keyValue;
        // For example, m_rowID 7 gives the clause "rowid=?" with the argument "7".
        if (m_rowID >= 0) {
            keyField = KEY_ROWID;
            keyValue = String.valueOf(m_rowID);
        }
        else {
            keyField = getPrimaryKeyFieldName();
            keyValue = getPrimaryKeyValueAsString();
        }

        return db.update(getTableName(), 0, values,
                keyField + "=?", new String[]{keyValue}) > 0;
    }

    public boolean delete(Context context)
    {
        return delete(DataContext.getDatabase(context));
    }

    public boolean delete(SupportSQLiteDatabase db)
    {
        if (db == null) return false;

        String keyField;
        String keyValue;
        if (m_rowID >= 0) {
            keyField = KEY_ROWID;
            keyValue = String.valueOf(m_rowID);
        }
        else {
            keyField = getPrimaryKeyFieldName();
            keyValue = getPrimaryKeyValueAsString();
        }

        return db.delete(getTableName(),
                keyField + "=?", new String[]{keyValue}) > 0;
    }


    protected abstract String getTableName();

    protected abstract void fillContentValues(ContentValues cv);

    protected abstract boolean isPrimaryKeyInteger();

    protected abstract boolean isPrimaryKeyEmpty();

    protected abstract String getPrimaryKeyFieldName();

    protected abstract String getPrimaryKeyValueAsString();


    public boolean loadFirst(Context context, String whereClause, String[] whereArgs)
    {
        return loadFirst(DataContext.getDatabase(context), whereClause, whereArgs);
    }

    public boolean loadFirst(SupportSQLiteDatabase db, String whereClause, String[] whereArgs)
    {
        if (db == null) return false;
        Cursor c = db.query(SupportSQLiteQueryBuilder.builder(getTableName())
                .columns(getColumns())
                .selection(whereClause, whereArgs)
                .create());
        return internalLoad(c);
    }

    public boolean load(Context context, String id)
    {
        return load(DataContext.getDatabase(context), id);
    }

    public boolean load(SupportSQLiteDatabase db, String id)
    {
        // A null id becomes "IS NULL" with no arguments, because "=?" bound to NULL never matches
        // in SQL.
        return loadFirst(db, getPrimaryKeyFieldName()
                + (id !=null ? "=?" : " IS NULL"), id !=null ? new String[]{id} : null);
    }

    public boolean load(Context context, long id)
    {
        return load(DataContext.getDatabase(context), id);
    }

    public boolean load(SupportSQLiteDatabase db, long id)
    {
        return loadFirst(db, getPrimaryKeyFieldName()
                + "=?", new String[]{String.valueOf(id)});
    }

    public boolean loadByRowID(Context context, long id)
    {
        return loadFirst(context, KEY_ROWID
                + "=?", new String[]{String.valueOf(id)});
    }



    public final void loadEntity(Cursor c) {
        if (c == null) return;
        // For an integer key the key column is read as the row id; if the chosen column is missing
        // or NULL, m_rowID becomes -1.
        m_rowID = getFieldValueAsLong(c, isPrimaryKeyInteger() ? getPrimaryKeyFieldName() : KEY_ROWID, -1);
        buildEntity(c);
    }

    private boolean internalLoad(Cursor c)
    {
        // The cursor is closed on every path, including when loadEntity throws.
        if (c.getCount() == 0) {
            c.close();
            return false;
        }
        try {
            c.moveToFirst();
            loadEntity(c);
        } finally {
            c.close();
        }

        return true;
    }


    // Column names are the keys the object itself writes, plus the row id
    public String[] getColumns() {
        int i = 0;
        ContentValues values = new ContentValues();
        // Only the key matters here: storing m_rowID makes rowid appear among the column names,
        // and the values are thrown away.
        setFieldValue(values, KEY_ROWID, m_rowID);
        fillContentValues(values);
        Set<Map.Entry<String, Object>> set = values.valueSet();
        // Column order follows the ContentValues key set, so callers must not rely on position.
        String[] result = new String[set.size()];
        for (Map.Entry<String, Object> item : set) {
            result[i] = item.getKey();
            ++i;
        }
        return result;
    }


    public static void setFieldValue(ContentValues cv, String fieldName, boolean fieldValue) {
        // A boolean is stored through the Integer overload as 1 or 0.
        setFieldValue(cv, fieldName, fieldValue ? 1 : 0);
    }

    public static void setFieldValue(ContentValues cv, String fieldName, Integer fieldValue) {
        cv.put(fieldName, fieldValue);
    }

    public static void setFieldValue(ContentValues cv, String fieldName, Long fieldValue) {
        cv.put(fieldName, fieldValue);
    }

    public static void setFieldValue(ContentValues cv, String fieldName, float fieldValue) {
        cv.put(fieldName, fieldValue);
    }

    public static void setFieldValue(ContentValues cv, String fieldName, Double fieldValue) {
        cv.put(fieldName, fieldValue);
    }

    public static void setFieldValue(ContentValues cv, String fieldName, double fieldValue) {
        cv.put(fieldName, fieldValue);
    }

    public static void setFieldValue(ContentValues cv, String fieldName, Date fieldValue) {
        cv.put(fieldName, fieldValue!=null ? Tools.Dates.dateToSqlString(fieldValue) : null);
    }

    public static void setFieldValue(ContentValues cv, String fieldName, String fieldValue) {
        cv.put(fieldName, fieldValue);
    }




    //Constructors
    public DataObject2() {
        // -1 marks an object that has no row yet, so update and delete fall back to the primary
        // key.
        m_rowID = -1;
    }

}
