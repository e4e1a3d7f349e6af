/*
 * Static helpers that read typed values from the current row of an Android Cursor by column name
 * or index, plus the buildEntity hook a subclass fills itself through. SQL NULL becomes 0, null or
 * a given default, depending on the helper. The nullable helpers and the long helper with a
 * default also treat a missing column (index -1) as absent. The other helpers pass the index
 * straight to the cursor.
 */
package com.nortedor.mpost.dataaccess;

import android.database.Cursor;

import com.nortedor.shared.Tools;

import java.util.Date;

public abstract class BuildableObject
{
    /**
     * Any nonzero integer reads as true, and NULL reads as false.
     */
    protected static boolean getFieldValueAsBoolean(Cursor c, String fieldName) {
        return (getFieldValueAsInt(c, fieldName) != 0);
    }

    protected static int getFieldValueAsInt(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return c.isNull(index) ? 0 : c.getInt(index);
    }

    protected static int getFieldValueAsInt(Cursor c, int fieldIndex) {
        return c.isNull(fieldIndex) ? 0 : c.getInt(fieldIndex);
    }

    protected static Integer getFieldValueAsNullableInteger(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        // getColumnIndex returns -1 for an unknown column, so that is checked before isNull.
        return (index < 0 || c.isNull(index)) ? null : Integer.valueOf(c.getInt(index));
    }

    protected static long getFieldValueAsLong(Cursor c, String fieldName) {
        return getFieldValueAsLong(c, fieldName, 0);
    }

    protected static Long getFieldValueAsNullableLong(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return (index < 0 || c.isNull(index)) ? null : Long.valueOf(c.getLong(index));
    }

    /**
     * For example, a missing or NULL column with a default of -1 returns -1; DataObject2 relies on
     * this for its row id.
     */
    protected static long getFieldValueAsLong(Cursor c, String fieldName, long defaultValue) {
        int index = c.getColumnIndex(fieldName);
        return (index < 0 || c.isNull(index)) ? defaultValue : c.getLong(index);
    }

    protected static float getFieldValueAsFloat(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return c.isNull(index) ? 0 : c.getFloat(index);
    }

    protected static double getFieldValueAsDouble(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return c.isNull(index) ? 0 : c.getDouble(index);
    }

    protected static Double getFieldValueAsNullableDouble(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        return (index < 0 || c.isNull(index)) ? null : Double.valueOf(c.getDouble(index));
    }

    protected static Date getFieldValueAsDate(Cursor c, String fieldName) {
        int index = c.getColumnIndex(fieldName);
        // Dates are stored as text and parsed by Tools.Dates.sqlStringToDate; NULL gives a null
        // Date.
        return c.isNull(index) ? null : Tools.Dates.sqlStringToDate(c.getString(index));
    }

    protected static String getFieldValueAsString(Cursor c, String fieldName) {
        return getFieldValueAsString(c, c.getColumnIndex(fieldName));
    }

    protected static String getFieldValueAsString(Cursor c, int fieldIndex) {
        return c.isNull(fieldIndex) ? null : c.getString(fieldIndex);
    }

    /**
     * Called with the cursor already on the row to read.
     */
    protected abstract void buildEntity(Cursor c);
}
