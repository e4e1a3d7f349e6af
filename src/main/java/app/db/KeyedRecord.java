/*
 * Base for records identified by a string key stored in the Id column. insert writes the key plus
 * the subclass fields from writeFields. load selects the row whose Id equals the key and hands the
 * cursor to readFields. The static helpers read typed cursor values, turning NULL into 0, false or
 * null, and write dates as formatted strings. getRecordKey exposes the same key for LabelProvider.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;
import app.sync.LabelProvider;
import app.util.StringUtils;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

public abstract class KeyedRecord implements LabelProvider {
   public String key;

   public KeyedRecord() {
      // Starts empty, so insert writes no Id column until a key is assigned.
      this.key = "";
   }

   public KeyedRecord(String key) {
      this.key = key;
   }

   public static Date readDate(Cursor cursor, String column) {
      int columnIndex = cursor.getColumnIndex(column);
      Date date;
      if(cursor.isNull(columnIndex)) {
         date = null;
      } else {
         // The stored text is turned back into a Date with StringUtils.parseDate.
         date = StringUtils.parseDate(cursor.getString(columnIndex));
      }

      return date;
   }

   public static int readInt(Cursor cursor, String column) {
      int columnIndex = cursor.getColumnIndex(column);
      int value;
      if(cursor.isNull(columnIndex)) {
         value = 0;
      } else {
         value = cursor.getInt(columnIndex);
      }

      return value;
   }

   public static long readLong(Cursor cursor, String column) {
      int columnIndex = cursor.getColumnIndex(column);
      long value;
      if(cursor.isNull(columnIndex)) {
         value = 0L;
      } else {
         value = cursor.getLong(columnIndex);
      }

      return value;
   }

   // Null when the column is missing or holds NULL.
   public static Integer readInteger(Cursor cursor, String column) {
      int columnIndex = cursor.getColumnIndex(column);
      Integer result;
      if(columnIndex >= 0 && !cursor.isNull(columnIndex)) {
         int value = cursor.getInt(columnIndex);
         result = Integer.valueOf(value);
      } else {
         result = null;
      }

      return result;
   }

   public static String readString(Cursor cursor, String column) {
      int columnIndex = cursor.getColumnIndex(column);
      String value;
      if(cursor.isNull(columnIndex)) {
         value = null;
      } else {
         value = cursor.getString(columnIndex);
      }

      return value;
   }

   public static void putDate(ContentValues values, String key, Date date) {
      String formatted;
      if(date != null) {
         formatted = StringUtils.formatDate(date);
      } else {
         formatted = null;
      }

      values.put(key, formatted);
   }

   public static boolean readBoolean(Cursor cursor, String column) {
      int columnIndex = cursor.getColumnIndex(column);
      Boolean stored;
      if(cursor.isNull(columnIndex)) {
         // Any non-zero integer counts as true, so a value written as 1.0 reads back as true; NULL
         // reads as false.
         stored = null;
      } else if(cursor.getInt(columnIndex) != 0) {
         stored = Boolean.valueOf(true);
      } else {
         stored = Boolean.valueOf(false);
      }

      boolean result;
      if(stored != null) {
         result = stored.booleanValue();
      } else {
         result = false;
      }

      return result;
   }

   public abstract String getTableName();

   @Override
   public final String getRecordKey() {
      return this.key;
   }

   public final long insert(SupportSQLiteDatabase db) {
      ContentValues values = new ContentValues();
      // A null or empty key leaves Id out of the values, so this method writes no Id for that row.
      if(!StringUtils.isEmpty(this.key)) {
         values.put("Id", this.key);
      }

      this.writeFields(values);
      String table = this.getTableName();
      // Returns the id reported by SupportSQLiteDatabase.insert, with conflict algorithm 0
      // (CONFLICT_NONE). db is used without a null check, unlike DbRecord.insert.
      return db.insert(table, 0, values);
   }

   public final boolean load(SupportSQLiteDatabase db) {
      String table = this.getTableName();
      SupportSQLiteQueryBuilder builder = SupportSQLiteQueryBuilder.builder(table);
      // No columns are set on the builder, so every column is selected, and the key is bound as an
      // argument rather than spliced into the SQL.
      String selection = "Id" + "=?";
      String[] selectionArgs = new String[]{this.key};
      builder.selection(selection, selectionArgs);
      Cursor cursor = db.query(builder.create());
      boolean found;
      if(cursor.getCount() == 0) {
         cursor.close();
         found = false;
      } else {
         // Only the first matching row is passed to readFields.
         cursor.moveToFirst();
         this.readFields(cursor);
         cursor.close();
         found = true;
      }

      return found;
   }

   public abstract void readFields(Cursor cursor);

   public abstract void writeFields(ContentValues values);
}
