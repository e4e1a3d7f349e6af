/*
 * Base for records keyed by a string Id column. A subclass supplies the table name, writes its
 * fields into ContentValues in FillContentValues and reads them back in BuildEntity. Insert,
 * Update, Delete and LoadObject act on the row whose Id equals m_id, and Update inserts instead
 * when the id is empty, then adopts the new rowid as the id. The static get and set helpers
 * convert between cursor columns or ContentValues and Java types, storing booleans as 0/1 and
 * dates as SQL strings.
 */
package com.nortedor.mpost.dataaccess;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.nortedor.mpost.business.IStringIdentified;
import com.nortedor.shared.Tools;

import java.util.Date;

public abstract class DataObject implements IStringIdentified {

    private static final String KEY_ID = "Id";
    /**
     * The where clause for every keyed operation, with m_id bound as its only argument.
     */
    private static final String KEY_ID_WHERECLAUSE = KEY_ID + "=?";

    /**
     * The no-argument constructor sets this to "", and Update treats an empty id as a record not
     * yet saved.
     */
    private String m_id;


    public String getId() { return m_id; }

    public void setId(String value) { m_id=value; }

    @Override
    public String getStringID() {
        return m_id;
    }

    /**
     * Calls the class's no-argument constructor by reflection and returns null if that fails.
     */
    public static <T extends DataObject> T newInstance(Class<T> type) {
        T result = null;
        try {
            result = type.newInstance();
        }
        catch (InstantiationException | IllegalAccessException ignored) { }
        return result;
    }

    public abstract String getTableName();

    public long Insert(SupportSQLiteDatabase db)
    {
        ContentValues values = new ContentValues();
        // An empty id is left out of the values, so the Id column takes whatever the table
        // supplies.
        if (!Tools.Strings.isEmpty(m_id)) values.put(KEY_ID, m_id);
        FillContentValues(values);

        // Conflict algorithm 0 is SQLite's CONFLICT_NONE; the call returns the new rowid, or -1 on
        // failure.
        return db.insert(getTableName(), 0, values);
    }

    public boolean Update(SupportSQLiteDatabase db)
    {
        // On this path the returned rowid becomes the id, so rowid 42 makes m_id "42"; a failed
        // insert leaves m_id empty and returns false.
        if (Tools.Strings.isEmpty(m_id)) {
            long rowId = Insert(db);
            if (rowId == -1) return false;
            m_id = String.valueOf(rowId);
            return true;
        }

        ContentValues values = new ContentValues();
        FillContentValues(values);
        // True only when at least one row with this id was changed.
        return db.update(getTableName(), 0, values, KEY_ID_WHERECLAUSE, new String[]{m_id}) > 0;
    }

    public boolean Delete(SupportSQLiteDatabase db)
    {
        return db.delete(getTableName(), KEY_ID_WHERECLAUSE, new String[]{m_id}) > 0;
    }



    /**
     * NULL gives null; otherwise any nonzero integer gives TRUE.
     */
    public static Boolean optFieldValueAsBoolean(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return c.isNull(index) ? null : Boolean.valueOf(c.getInt(index)!=0);
    }

    public static boolean getFieldValueAsBoolean(Cursor c, String fieldName) {
        Boolean b = optFieldValueAsBoolean(c, fieldName);
        return b!=null ? b.booleanValue() : false;
    }

    public static int GetFieldValueAsInt(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return c.isNull(index) ? 0 : c.getInt(index);
    }

    /**
     * Unlike the other getters in this group, this one returns null for a missing column.
     */
    public static Integer GetFieldValueAsNullableInteger(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return (index < 0 || c.isNull(index)) ? null : Integer.valueOf(c.getInt(index));
    }

    public static float GetFieldValueAsFloat(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return c.isNull(index) ? 0 : c.getFloat(index);
    }

    public static double GetFieldValueAsDouble(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return c.isNull(index) ? 0 : c.getDouble(index);
    }

    public static long GetFieldValueAsLong(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return c.isNull(index) ? 0 : c.getLong(index);
    }

    public static Date GetFieldValueAsDate(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return c.isNull(index) ? null : Tools.Dates.sqlStringToDate(c.getString(index));
    }

    public static String GetFieldValueAsString(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return c.isNull(index) ? null : c.getString(index);
    }



    public static void setFieldValue(ContentValues cv, String fieldName, Boolean fieldValue) {
        // A null Boolean stores SQL NULL, and true or false are stored as 1 or 0.
        cv.put(fieldName, fieldValue!=null ? (fieldValue.booleanValue() ? 1 : 0) : null);
    }

    public static void setFieldValue(ContentValues cv, String fieldName, boolean fieldValue) {
        cv.put(fieldName, fieldValue ? 1 : 0);
    }

    public static void SetFieldValue(ContentValues cv, String fieldName, int fieldValue) {
        cv.put(fieldName, fieldValue);
    }

    public static void SetFieldValue(ContentValues cv, String fieldName, Integer fieldValue) {
        cv.put(fieldName, fieldValue);
    }

    public static void SetFieldValue(ContentValues cv, String fieldName, long fieldValue) {
        cv.put(fieldName, fieldValue);
    }

    public static void SetFieldValue(ContentValues cv, String fieldName, float fieldValue) {
        cv.put(fieldName, fieldValue);
    }

    public static void SetFieldValue(ContentValues cv, String fieldName, double fieldValue) {
        cv.put(fieldName, fieldValue);
    }

    public static void SetFieldValue(ContentValues cv, String fieldName, Date fieldValue) {
        cv.put(fieldName, fieldValue!=null ? Tools.Dates.dateToSqlString(fieldValue) : null);
    }

    public static void SetFieldValue(ContentValues cv, String fieldName, String fieldValue) {
        cv.put(fieldName, fieldValue);
    }



    protected abstract void FillContentValues(ContentValues cv);

    protected abstract void BuildEntity(Cursor c);

    /**
     * Looks up the row by the current m_id and returns false when no row matches, closing the
     * cursor on both paths; m_id itself is not reread.
     */
    public boolean LoadObject(SupportSQLiteDatabase db)
    {
        Cursor c = db.query(SupportSQLiteQueryBuilder.builder(getTableName())
                .selection(KEY_ID_WHERECLAUSE, new String[]{m_id})
                .create());
        if (c.getCount() == 0) {
            c.close();
            return false;
        }
        c.moveToFirst();
        BuildEntity(c);
        c.close();
        return true;
    }

    public void BuildObject(Cursor c)
    {
        // Reads Id as well as the fields, so it suits a cursor the caller has positioned on a row
        // of a multi-row result.
        m_id = GetFieldValueAsString(c, KEY_ID);
        BuildEntity(c);
    }

    protected DataObject() {
        m_id = "";
    }

    protected DataObject(String id) {
        m_id = id;
    }

}
