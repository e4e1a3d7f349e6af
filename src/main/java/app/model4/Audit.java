/*
 * Mirrors one Audit table row. bindCursor copies every column into the public fields, and
 * fillValues writes them back under the same column names, so the two lists must change together
 * when a column is added. Dates and booleans go through base class helpers on write, and booleans
 * are read back as integers.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class Audit extends DbRecord {
    public String id;
    public Date stateDate;
    public String type;
    public Date plannedStartDate;
    public Date plannedEndDate;
    public Date realStartDate;
    public Date realEndDate;
    public Date closingDate;
    /**
     * Any nonzero IsClosed value reads as true, not just 1.
     */
    public boolean isClosed;
    public String auditorId;
    public String centerOfOperationId;
    public String domainOfExpertiseId;
    public String propertyId;
    public String vendorId;
    public String operationCategoryId;
    public String eventOccurrenceId;
    public int progressPercent;
    public boolean active;

    @Override
    public final String getStringId() {
        return id;
    }

    @Override
    public final boolean hasStringId() {
        // Returns false while getStringId returns the Id column. AuditNonComplianceAction and
        // PersonCompany instead pair true with the base rowId.
        return false;
    }

    @Override
    public final String getTableName() {
        return "Audit";
    }

    @Override
    public final void bindCursor(Cursor c) {
        this.id = CursorAccessors.getString(c, c.getColumnIndex("Id"));
        this.type = CursorAccessors.getString(c, c.getColumnIndex("Type"));
        this.plannedStartDate = CursorAccessors.getDate(c, "PlannedStartDate");
        this.plannedEndDate = CursorAccessors.getDate(c, "PlannedEndDate");
        this.realStartDate = CursorAccessors.getDate(c, "RealStartDate");
        this.realEndDate = CursorAccessors.getDate(c, "RealEndDate");
        this.closingDate = CursorAccessors.getDate(c, "ClosingDate");
        this.isClosed = CursorAccessors.getInt(c, "IsClosed") != 0;
        this.auditorId = CursorAccessors.getString(c, c.getColumnIndex("FK_Auditor"));
        this.centerOfOperationId = CursorAccessors.getString(c, c.getColumnIndex("FK_CenterOfOperation"));
        this.domainOfExpertiseId = CursorAccessors.getString(c, c.getColumnIndex("FK_DomainOfExpertise"));
        this.propertyId = CursorAccessors.getString(c, c.getColumnIndex("FK_Property"));
        this.vendorId = CursorAccessors.getString(c, c.getColumnIndex("FK_Vendor"));
        this.operationCategoryId = CursorAccessors.getString(c, c.getColumnIndex("FK_OperationCategory"));
        this.eventOccurrenceId = CursorAccessors.getString(c, c.getColumnIndex("EventOccurrenceID"));
        this.progressPercent = CursorAccessors.getInt(c, "ProgressPercent");
        this.active = CursorAccessors.getInt(c, "Active") != 0;
        // Each column is looked up by name, so the order of these reads does not have to match
        // fillValues.
        this.stateDate = CursorAccessors.getDate(c, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues v) {
        v.put("Id", this.id);
        v.put("Type", this.type);
        putDate(v, "PlannedStartDate", this.plannedStartDate);
        putDate(v, "PlannedEndDate", this.plannedEndDate);
        putDate(v, "RealStartDate", this.realStartDate);
        putDate(v, "RealEndDate", this.realEndDate);
        putDate(v, "ClosingDate", this.closingDate);
        putBoolean(v, "IsClosed", this.isClosed);
        v.put("FK_Auditor", this.auditorId);
        v.put("FK_CenterOfOperation", this.centerOfOperationId);
        v.put("FK_DomainOfExpertise", this.domainOfExpertiseId);
        v.put("FK_Property", this.propertyId);
        v.put("FK_Vendor", this.vendorId);
        v.put("FK_OperationCategory", this.operationCategoryId);
        v.put("EventOccurrenceID", this.eventOccurrenceId);
        // ProgressPercent is put as a Float built from the int, so 75 is stored as 75.0.
        // bindCursor reads it back through getInt.
        v.put("ProgressPercent", Float.valueOf(this.progressPercent));
        putBoolean(v, "Active", this.active);
        putDate(v, "StateDate", this.stateDate);
    }
}
