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

/**
 * Abstract base with static null-aware Cursor readers; the callbacks are no-ops to override.
 */
public abstract class
CursorAccessors {

    //------------------------------------------------------------------------------------------------------------------------

    public void onException(Exception e) {}

    public void onComplete() {}

    //------------------------------------------------------------------------------------------------------------------------

    public static boolean
    getBoolean(Cursor cursor, String column) {
        // NULL reads as 0 through getInt, so NULL is false and any nonzero value is true.
        return getInt(cursor, column) != 0;
    }

    public static Date
    getDate(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        // A NULL column gives null without calling parseDate.
        return cursor.isNull(columnIndex) ? null : StringUtils.parseDate(cursor.getString(columnIndex));
    }

    public static int
    getInt(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        // NULL maps to 0, so a stored 0 and NULL look the same; getIntOrNull keeps them apart.
        return cursor.isNull(columnIndex) ? 0 : cursor.getInt(columnIndex);
    }

    public static long
    getLong(Cursor cursor, String column, long defaultValue) {
        int columnIndex = cursor.getColumnIndex(column);
        // Index -1 means the column is not in the cursor; that case and NULL both return
        // defaultValue.
        if (columnIndex < 0) return defaultValue;
        return cursor.isNull(columnIndex) ? defaultValue : cursor.getLong(columnIndex);
    }

    public static Double
    getDoubleOrNull(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        // A column not in the cursor (-1) returns null, the same as a NULL value.
        if (columnIndex < 0) return null;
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
        // Takes a column index, not a name.
        return cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
    }

    //------------------------------------------------------------------------------------------------------------------------

    public static LoaderManager
    createLoaderFor(LifecycleOwner source) {
        // The source must also be a ViewModelStoreOwner, or the cast throws ClassCastException.
        return LoaderManager.getInstance((LifecycleOwner & ViewModelStoreOwner) source);
    }

    public abstract String getIdentifier();

    public abstract Path buildPath(float startX, float startY, float endX, float endY);

    public abstract float getProgress(Object source);

    public abstract Date getStartDate();

    public abstract Date getEndDate();

    public abstract View findViewAt(int index);

    public abstract String getTitle();

    public abstract Gender getStyle();

    public abstract String getDescription();

    public abstract Date getUpdatedDate();

    public abstract String getLabel();

    public abstract void setStatus(int status);

    public abstract void applyTypeface(Typeface typeface, boolean bold);

    public abstract boolean isReady();

    public abstract void bindItem(Object source);

    public abstract Object launchIntent(Intent intent, int flags);

    public abstract void setFraction(Object source, float fraction);

    public abstract Dialog createDialog(FieldResponse configuration);

    public abstract void bindCursor(Cursor cursor);

    public abstract Date getTimestamp();

}
