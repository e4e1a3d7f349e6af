/*
 * Holds one AuditChangeRecord row: FieldName, FromValue and ToValue text, an action type, and the
 * FK_Audit and FK_Auditor keys. bindCursor and fillValues move these between cursor and
 * ContentValues column by column, using identical names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class AuditChangeRecord extends DbRecord {
    public String id;
    /**
     * Carries the FK_Audit column value, stored and read as text.
     */
    public String auditId;
    public Date stateDate;
    public String fieldName;
    public String fromValue;
    public String toValue;
    public String actionType;
    public String auditorId;

    @Override
    public final String getStringId() {
        return id;
    }

    @Override
    public final boolean hasStringId() {
        return false;
    }

    @Override
    public final String getTableName() {
        return "AuditChangeRecord";
    }

    @Override
    public final void bindCursor(Cursor c) {
        this.id = CursorAccessors.getString(c, c.getColumnIndex("Id"));
        this.auditId = CursorAccessors.getString(c, c.getColumnIndex("FK_Audit"));
        this.stateDate = CursorAccessors.getDate(c, "StateDate");
        this.fieldName = CursorAccessors.getString(c, c.getColumnIndex("FieldName"));
        this.fromValue = CursorAccessors.getString(c, c.getColumnIndex("FromValue"));
        this.toValue = CursorAccessors.getString(c, c.getColumnIndex("ToValue"));
        this.actionType = CursorAccessors.getString(c, c.getColumnIndex("ActionType"));
        this.auditorId = CursorAccessors.getString(c, c.getColumnIndex("FK_Auditor"));
    }

    @Override
    public final void fillValues(ContentValues v) {
        v.put("Id", this.id);
        v.put("FK_Audit", this.auditId);
        // Written through the base putDate helper, which bindCursor mirrors with
        // CursorAccessors.getDate.
        putDate(v, "StateDate", this.stateDate);
        v.put("FieldName", this.fieldName);
        v.put("FromValue", this.fromValue);
        v.put("ToValue", this.toValue);
        v.put("ActionType", this.actionType);
        v.put("FK_Auditor", this.auditorId);
    }
}
