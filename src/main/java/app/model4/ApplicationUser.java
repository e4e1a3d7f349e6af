/*
 * Holds one ApplicationUser row on top of KeyedRecord, which supplies the record key (set through
 * the String constructor) and declares readFields and writeFields for the remaining columns.
 * readFields copies seven text columns, including the FK_Role, FK_Language and FK_Affiliation
 * keys, and writeFields puts the same seven back, so both lists must stay in step.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

public class ApplicationUser extends KeyedRecord {
    public String lastname;
    public String firstname;
    public String login;
    public String role;
    public String roleId;
    public String languageId;
    public String affiliationId;

    public ApplicationUser() {
    }

    /**
     * Passes the record key up to KeyedRecord; the no-argument constructor leaves the key at
     * KeyedRecord's default.
     */
    public ApplicationUser(String id) {
        super(id);
    }

    @Override public final String getTableName() { return "ApplicationUser"; }

    @Override
    public final void readFields(Cursor cursor) {
        this.lastname = readString(cursor, "Lastname");
        this.firstname = readString(cursor, "Firstname");
        this.login = readString(cursor, "Login");
        this.role = readString(cursor, "Role");
        this.roleId = readString(cursor, "FK_Role");
        this.languageId = readString(cursor, "FK_Language");
        this.affiliationId = readString(cursor, "FK_Affiliation");
    }

    @Override
    public final void writeFields(ContentValues values) {
        values.put("Lastname", this.lastname);
        values.put("Firstname", this.firstname);
        values.put("Login", this.login);
        values.put("Role", this.role);
        values.put("FK_Role", this.roleId);
        values.put("FK_Language", this.languageId);
        values.put("FK_Affiliation", this.affiliationId);
    }
}
