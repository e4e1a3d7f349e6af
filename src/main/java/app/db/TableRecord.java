/*
 * Cursor-readable record type that reports the name of its table.
 */
package app.db;

public abstract class TableRecord extends CursorAccessors {
   public abstract String getTableName();
}
