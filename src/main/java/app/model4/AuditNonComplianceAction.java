/*
 * Maps an AuditNonComplianceAction row: a link to FK_AuditNonCompliance, a comment, picture and
 * video references, a privacy flag, an action date and the acting auditor. Unlike Audit, its
 * string id is the base rowId, not the Id column. The Id column is still read and written as
 * ordinary data.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class AuditNonComplianceAction extends DbRecord {
    public String id;
    public String auditNonComplianceId;
    public String comment;
    public String pictureUrl;
    public String awsVideo;
    public boolean isPrivate;
    public Date actionDate;
    public String actionAuditorId;
    public boolean active;
    public Date stateDate;

    @Override
    public final String getStringId() {
        // Uses the base rowId as decimal text, so row 42 gives "42". The id field plays no part
        // here.
        return String.valueOf(rowId);
    }

    @Override
    public final boolean hasStringId() {
        // Returning true pairs with getStringId handing back the rowId text. Audit and Property
        // return false and use their Id column.
        return true;
    }

    @Override
    public final String getTableName() {
        return "AuditNonComplianceAction";
    }

    @Override
    public final void bindCursor(Cursor c) {
        this.id = CursorAccessors.getString(c, c.getColumnIndex("Id"));
        this.auditNonComplianceId = CursorAccessors.getString(c, c.getColumnIndex("FK_AuditNonCompliance"));
        this.comment = CursorAccessors.getString(c, c.getColumnIndex("Comment"));
        this.pictureUrl = CursorAccessors.getString(c, c.getColumnIndex("PictureUrl"));
        this.awsVideo = CursorAccessors.getString(c, c.getColumnIndex("AWSVideo"));
        // Any nonzero stored value reads as true, and putBoolean writes the flag back.
        this.isPrivate = CursorAccessors.getInt(c, "IsPrivate") != 0;
        this.actionDate = CursorAccessors.getDate(c, "ActionDate");
        this.actionAuditorId = CursorAccessors.getString(c, c.getColumnIndex("FK_ActionAuditor"));
        this.active = CursorAccessors.getInt(c, "Active") != 0;
        this.stateDate = CursorAccessors.getDate(c, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues v) {
        v.put("Id", this.id);
        v.put("FK_AuditNonCompliance", this.auditNonComplianceId);
        v.put("Comment", this.comment);
        v.put("PictureUrl", this.pictureUrl);
        v.put("AWSVideo", this.awsVideo);
        putBoolean(v, "IsPrivate", this.isPrivate);
        putDate(v, "ActionDate", this.actionDate);
        v.put("FK_ActionAuditor", this.actionAuditorId);
        putBoolean(v, "Active", this.active);
        putDate(v, "StateDate", this.stateDate);
    }
}
