/*
 * Reads typed column values from an Android Cursor by column name. SQL NULL becomes zero, a
 * default or null. Subclasses get empty callbacks and accessors to override. Each static reader
 * finds the index with getColumnIndex and checks isNull before reading. getLong and the OrNull
 * readers also treat a column the cursor lacks, where getColumnIndex returns -1, as absent.
 */
package app.db;

import app.model2.FieldResponse;

import app.model6.Gender;

import app.util.StringUtils;

import androidx.loader.app.LoaderManager;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.LifecycleOwner;

import java.util.Date;

public abstract class
CursorAccessors {

    //------------------------------------------------------------------------------------------------------------------------

    public void onException(Exception e) {}

    /**
     * onException and onComplete are empty callbacks, so a subclass that ignores errors or
     * completion need not override them.
     */
    public void onComplete() {}

    //------------------------------------------------------------------------------------------------------------------------

    public static boolean
    getBoolean(Cursor cursor, String column) {
        // Reads through getInt, so a NULL value gives false and any non-zero number, such as 2 or
        // -1, gives true.
        return getInt(cursor, column) != 0;
    }

    public static Date
    getDate(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        // NULL maps to null; otherwise the stored text is handed to StringUtils.parseDate.
        return cursor.isNull(columnIndex) ? null : StringUtils.parseDate(cursor.getString(columnIndex));
    }

    public static int
    getInt(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.isNull(columnIndex) ? 0 : cursor.getInt(columnIndex);
    }

    public static long
    getLong(Cursor cursor, String column, long defaultValue) {
        int columnIndex = cursor.getColumnIndex(column);
        // A missing column has index -1; for example getLong(cursor, "x", -1L) on a cursor without
        // x returns -1 without reading the cursor.
        if (columnIndex < 0) return defaultValue;
        return cursor.isNull(columnIndex) ? defaultValue : cursor.getLong(columnIndex);
    }

    public static Double
    getDoubleOrNull(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex < 0) return null;
        // The boxed return lets callers tell a NULL or absent column apart from a stored 0.0.
        return cursor.isNull(columnIndex) ? null : cursor.getDouble(columnIndex);
    }

    public static Integer
    getIntOrNull(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex < 0) return null;
        return cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
    }

    public static Long
    getLongOrNull(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex < 0) return null;
        return cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex);
    }

    public static String
    getString(Cursor cursor, int columnIndex) {
        // Takes an index rather than a name, so the caller resolves the column; NULL gives null.
        return cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
    }

    //------------------------------------------------------------------------------------------------------------------------

    public static LoaderManager
    createLoaderFor(LifecycleOwner source) {
        // The source must also be a ViewModelStoreOwner, or the cast throws ClassCastException.
        return LoaderManager.getInstance((LifecycleOwner & ViewModelStoreOwner) source);
    }

    /**
     * The accessors from here on are defaults that return null, zero or false, or do nothing,
     * until a subclass overrides them.
     */
    public String getIdentifier() { return null; }

    public Path buildPath(float startX, float startY, float endX, float endY) { return null; }

    public float getProgress(Object source) { return 0; }

    public Date getStartDate() { return null; }

    public Date getEndDate() { return null; }

    public View findViewAt(int index) { return null; }

    public String getTitle() { return null; }

    public Gender getStyle() { return null; }

    public String getDescription() { return null; }

    public Date getUpdatedDate() { return null; }

    public String getLabel() { return null; }

    public void setStatus(int status) { }

    public void applyTypeface(Typeface typeface, boolean bold) { }

    public boolean isReady() { return false; }

    public void bindItem(Object source) { }

    public Object launchIntent(Intent intent, int flags) { return null; }

    public void setFraction(Object source, float fraction) { }

    public Dialog createDialog(FieldResponse configuration) { return null; }

    public void bindCursor(Cursor cursor) { }

    public Date getTimestamp() { return null; }

}
