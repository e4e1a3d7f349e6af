/*
 * Maps a CompanyUser row between its fields and the CompanyUser table. fillValues puts the id,
 * both names, the three foreign-key ids, the active flag and the state date under their column
 * names, and bindCursor reads the same columns back by name. The foreign keys are kept as plain
 * strings, and nothing here checks that the referenced role, language or affiliation exists.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.DbRecord;

import java.util.Date;

public class CompanyUser extends DbRecord {
    public String id;  // Id
    public String lastname;  // Lastname
    public String firstname;  // Firstname
    /**
     * Role, language and affiliation are held as id strings taken from the FK_ columns, not as
     * loaded objects.
     */
    public String roleId;  // FK_Role
    public String languageId;  // FK_Language
    public String affiliationId;  // FK_Affiliation
    public boolean active;  // Active
    public Date stateDate;  // StateDate

    @Override
    public final void fillValues(ContentValues values) {
        // Id
        values.put("Id", id);
        // Lastname
        values.put("Lastname", lastname);
        // Firstname
        values.put("Firstname", firstname);
        // FK_Role
        values.put("FK_Role", roleId);
        // FK_Language
        values.put("FK_Language", languageId);
        // FK_Affiliation
        values.put("FK_Affiliation", affiliationId);
        // Active
        DbRecord.putBoolean(values, "Active", active);
        // StateDate - type: Date
        DbRecord.putDate(values, "StateDate", stateDate);
    }

    /**
     * Each string column has its index found with getColumnIndex before it is read. Active is read
     * as an int and is true for any nonzero value. StateDate goes through getDate, the read side
     * of putDate.
     */
    @Override
    public final void bindCursor(Cursor c) {
        // Id
        {
            int idx = c.getColumnIndex("Id");
            id = app.db.CursorAccessors.getString(c, idx);
        }
        // Lastname
        {
            int idx = c.getColumnIndex("Lastname");
            lastname = app.db.CursorAccessors.getString(c, idx);
        }
        // Firstname
        {
            int idx = c.getColumnIndex("Firstname");
            firstname = app.db.CursorAccessors.getString(c, idx);
        }
        // FK_Role
        {
            int idx = c.getColumnIndex("FK_Role");
            roleId = app.db.CursorAccessors.getString(c, idx);
        }
        // FK_Language
        {
            int idx = c.getColumnIndex("FK_Language");
            languageId = app.db.CursorAccessors.getString(c, idx);
        }
        // FK_Affiliation
        {
            int idx = c.getColumnIndex("FK_Affiliation");
            affiliationId = app.db.CursorAccessors.getString(c, idx);
        }
        // Active
        active = app.db.CursorAccessors.getInt(c, "Active") != 0;
        // StateDate - type: Date
        stateDate = app.db.CursorAccessors.getDate(c, "StateDate");
    }

    @Override
    public final String getStringId() {
        // Returns the Id column value as the record identity; hasStringId is false for this class.
        return id;
    }

    @Override
    public final String getTableName() {
        return "CompanyUser";
    }

    @Override
    public final boolean hasStringId() {
        return false;
    }

}
