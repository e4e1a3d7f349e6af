/*
 * Lists active bunches that have no BunchEvent with a NULL EndDate, sorted by name ignoring case,
 * with the id, name and type of each row. bindCursor also keeps a lowercased, normalized name that
 * isAllowed searches. getRecordKey returns the loaded id.
 */
package app.audit.model;

import app.util.StringUtils;

import app.db.CursorAccessors;
import app.db.TableRecord;
import app.sync.LabelProvider;
import app.sync.RightChecker;

import android.database.Cursor;

/**
 * Loads active bunches that have no open bunch event.
 */
public class UnassignedBunch extends TableRecord implements LabelProvider, RightChecker {

    public String loadedId;
    public String name;
    public String type;
    public String lowerCaseName;

    @Override
    public final String getRecordKey() {
        return loadedId;
    }

    @Override
    public final String getTableName() {
        String sql = "SELECT "
                + "   b.Id, "
                + "   b.Name, "
                + "   b.Type "
                + "FROM "
                + "   Bunch b "
                + "WHERE "
                + "   b.Active = 1 "
                + "   AND NOT EXISTS ("
                + "SELECT * FROM BunchEvent be WHERE be.FK_Bunch = b.Id AND be.EndDate IS NULL"
                + ") ORDER BY "
                + "   b.Name COLLATE NOCASE ASC";
        return sql;
    }

    /**
     * The query must be lowercased and normalized the same way as lowerCaseName to match. A null
     * name was stored as '', so only an empty query matches it.
     */
    @Override
    public final boolean isAllowed(String lowerCaseQuery) {
        return lowerCaseName.contains(lowerCaseQuery);
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.loadedId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        this.type = CursorAccessors.getString(cursor, cursor.getColumnIndex("Type"));
        this.lowerCaseName = name != null ? StringUtils.normalize(name.toLowerCase()) : "";
    }

    public UnassignedBunch() {}
}
