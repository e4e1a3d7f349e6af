/*
 * Base for records mapped to one table row. Subclasses supply the table name, their string Id and
 * their columns through fillValues, and the class builds the insert, update, delete and single-row
 * queries from these. rowId is the shared state: insert stores the returned id and readFromCursor
 * reloads it. Update and delete use rowId as the match key when it is non-negative and otherwise
 * fall back to the Id column. The Context variants fetch the database from DatabaseManager and
 * hand off to the SupportSQLiteDatabase versions.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;
import app.util.StringUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class DbRecord extends CursorAccessors {
   /**
    * -1 marks an unknown row position, which makes update and delete match on the Id column
    * instead.
    */
   public long rowId = -1L;

   public static void putDate(ContentValues values, String key, Date date) {
      String formatted;
      if(date != null) {
         formatted = StringUtils.formatDate(date);
      } else {
         formatted = null;
      }

      // A null date still puts the key, so the column is written as NULL rather than left out.
      values.put(key, formatted);
   }

   // Booleans are stored as 1.0 / 0.0.
   public static void putBoolean(ContentValues values, String key, boolean flag) {
      float stored;
      if(flag) {
         stored = 1.0F;
      } else {
         stored = 0.0F;
      }

      values.put(key, Float.valueOf(stored));
   }

   public final void deleteFromContext(Context context) {
      this.delete(DatabaseManager.getDatabase(context));
   }

   // Matches on rowid when it is known, otherwise on the string Id.
   public final boolean delete(SupportSQLiteDatabase db) {
      boolean deleted = false;
      if(db == null) {
         return false;
      } else {
         String column;
         String value;
         if(this.rowId >= 0L) {
            value = String.valueOf(this.rowId);
            column = "rowid";
         } else {
            value = this.getStringId();
            column = "Id";
         }

         String table = this.getTableName();
         String whereClause = column + "=?";
         // With rowId 42 this deletes where rowid=? with argument "42". Only the affected-row
         // count decides the result, so false covers both a null database and no matching row.
         if(db.delete(table, whereClause, new String[]{value}) > 0) {
            deleted = true;
         }

         return deleted;
      }
   }

   public abstract void fillValues(ContentValues values);

   // The rowid column plus every column the record writes.
   public final String[] getColumnNames() {
      ContentValues values = new ContentValues();
      // rowid is put first only so that its name appears among the keys; the values collected here
      // are discarded.
      values.put("rowid", Float.valueOf((float)this.rowId));
      this.fillValues(values);
      Set entries = values.valueSet();
      String[] names = new String[entries.size()];
      Iterator iterator = entries.iterator();
      int index = 0;

      while(iterator.hasNext()) {
         names[index] = (String)((Map.Entry)iterator.next()).getKey();
         ++index;
      }

      return names;
   }

   public abstract String getStringId();

   public abstract String getTableName();

   public abstract boolean hasStringId();

   public final long insert(SupportSQLiteDatabase db) {
      if(db != null) {
         ContentValues values = new ContentValues();
         this.fillValues(values);
         String table = this.getTableName();
         // The conflict argument 0 is SQLiteDatabase.CONFLICT_NONE, and the returned id overwrites
         // rowId. With a null db, rowId is left unchanged and returned as is.
         this.rowId = db.insert(table, 0, values);
      }

      return this.rowId;
   }

   public final void insertFromContext(Context context) {
      this.insert(DatabaseManager.getDatabase(context));
   }

   public final boolean loadById(Context context, long id) {
      SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
      return this.findById(db, id);
   }

   public final boolean loadByStringId(Context context, String id) {
      SupportSQLiteDatabase db = DatabaseManager.getDatabase(context);
      return this.findByStringId(db, id);
   }

   public final boolean findById(SupportSQLiteDatabase db, long id) {
      // The number is matched against the Id column as text, not against rowid.
      return this.loadFirst(db, "Id=?", new String[]{String.valueOf(id)});
   }

   public final boolean findByStringId(SupportSQLiteDatabase db, String id) {
      String selection;
      // A null id cannot be bound as an argument, so it is matched with IS NULL and no arguments
      // are passed.
      if(id != null) {
         selection = "Id=?";
      } else {
         selection = "Id IS NULL";
      }

      String[] selectionArgs;
      if(id != null) {
         selectionArgs = new String[]{id};
      } else {
         selectionArgs = null;
      }

      return this.loadFirst(db, selection, selectionArgs);
   }

   public final boolean loadFirst(SupportSQLiteDatabase db, String selection, String[] selectionArgs) {
      boolean found = false;
      if(db == null) {
         return false;
      } else {
         SupportSQLiteQueryBuilder builder = SupportSQLiteQueryBuilder.builder(this.getTableName());
         // Selects only the columns that fillValues writes, plus rowid, so readFromCursor can find
         // both.
         builder.columns(this.getColumnNames());
         builder.selection(selection, selectionArgs);
         Cursor cursor = db.query(builder.create());
         // Only the first row of the result is read and later matches are ignored; the cursor is
         // closed on both branches.
         if(cursor.getCount() == 0) {
            cursor.close();
         } else {
            cursor.moveToFirst();
            this.readFromCursor(cursor);
            cursor.close();
            found = true;
         }

         return found;
      }
   }

   public final void readFromCursor(Cursor cursor) {
      String column;
      if(this.hasStringId()) {
         column = "Id";
      } else {
         column = "rowid";
      }

      // A record with a string Id takes rowId from the Id column instead of rowid, with -1 passed
      // as the default. bindCursor then fills the remaining fields from the same cursor row.
      this.rowId = CursorAccessors.getLong(cursor, column, -1L);
      this.bindCursor(cursor);
   }

   public final void updateFromContext(Context context) {
      this.update(DatabaseManager.getDatabase(context));
   }

   // Matches on rowid when it is known, otherwise on the string Id.
   public final boolean update(SupportSQLiteDatabase db) {
      boolean updated = false;
      if(db == null) {
         return false;
      } else {
         ContentValues values = new ContentValues();
         // fillValues writes the full column set, so every column of the matched row is
         // overwritten, not just the changed ones.
         this.fillValues(values);
         String column;
         String value;
         if(this.rowId >= 0L) {
            value = String.valueOf(this.rowId);
            column = "rowid";
         } else {
            value = this.getStringId();
            column = "Id";
         }

         String table = this.getTableName();
         String whereClause = column + "=?";
         String[] whereArgs = new String[]{value};
         // Conflict algorithm 0 is CONFLICT_NONE, and the method returns true only if at least one
         // row changed.
         if(db.update(table, 0, values, whereClause, whereArgs) > 0) {
            updated = true;
         }

         return updated;
      }
   }
}
