/*
 * Maps a PlannedVisit row whose plain columns sit beside a Data column packing three nested
 * structures: the visit details, a list of CustomFieldRecord entries and a list of FieldResponse
 * entries. fillValues writes these as three byte arrays in that order and Base64-encodes the
 * result. bindCursor reads them back by position in the same order, so both methods must change
 * together.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.model2.AddressRecord;
import app.model2.CustomFieldRecord;
import app.model2.FieldResponse;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PlannedVisit extends DbRecord {
    public String id;
    public String visitTypeId;
    public Date startDate;
    public Date endDate;
    public int direction;
    public String employeeId;
    public String visitorId;
    public boolean checkInDone;
    public AddressRecord visitDetails;
    /**
     * A raw list. fillValues casts each element to CustomFieldRecord, so an element of any other
     * type fails when the row is written.
     */
    public final ArrayList itemList = new ArrayList();
    /**
     * Elements must be FieldResponse objects, or the cast in fillValues fails.
     */
    public final ArrayList extraList = new ArrayList();
    public Date stateDate;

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
        return "PlannedVisit";
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.visitTypeId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_VisitType"));
        this.startDate = CursorAccessors.getDate(cursor, "StartDate");
        this.endDate = CursorAccessors.getDate(cursor, "EndDate");
        this.direction = CursorAccessors.getInt(cursor, "Direction");
        this.employeeId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Employee"));
        this.visitorId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Visitor"));
        this.checkInDone = CursorAccessors.getInt(cursor, "CheckInDone") != 0;
        String data = CursorAccessors.getString(cursor, cursor.getColumnIndex("Data"));
        ByteReader r = new ByteReader(data);
        // With an empty Data column nothing is decoded, and visitDetails and both lists keep
        // whatever they held before this call.
        if (r.hasRemaining()) {
            try {
                // An IOException anywhere in this block is swallowed. Fields and list entries
                // decoded before the failure stay set, and the rest keep their earlier contents.
                this.visitDetails = AddressRecord.fromBytes(r.readBytes());
                byte[] itemsBytes = r.readBytes();
                // The list is cleared only after the details block has been read, so a failure
                // before this point leaves the old items in place.
                this.itemList.clear();
                ByteReader rr = new ByteReader(itemsBytes);
                // An empty block means fillValues saw an empty list and wrote no count, so the
                // list stays cleared.
                if (rr.hasRemaining()) {
                    // The count is a short, matching writeShort in fillValues.
                    int size = rr.readShort();
                    for (int i = 0; i < size; i++) {
                        this.itemList.add(CustomFieldRecord.fromBytes(rr.readBytes()));
                    }
                }
                byte[] extraBytes = r.readBytes();
                this.extraList.clear();
                ByteReader r2 = new ByteReader(extraBytes);
                if (r2.hasRemaining()) {
                    int size = r2.readShort();
                    for (int i = 0; i < size; i++) {
                        this.extraList.add(FieldResponse.fromBytes(r2.readBytes()));
                    }
                }
            } catch (IOException ignored) {
            }
        }
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues cv) {
        cv.put("Id", this.id);
        cv.put("FK_VisitType", this.visitTypeId);
        putDate(cv, "StartDate", this.startDate);
        putDate(cv, "EndDate", this.endDate);
        cv.put("Direction", Float.valueOf(this.direction));
        cv.put("FK_Employee", this.employeeId);
        cv.put("FK_Visitor", this.visitorId);
        putBoolean(cv, "CheckInDone", this.checkInDone);
        ByteWriter w = new ByteWriter();
        AddressRecord ar = this.visitDetails;
        // All three sections are written even when null or empty, because bindCursor reads them
        // back by position.
        w.writeByteArray(ar != null ? ar.toBytes() : null);
        ByteWriter ww = new ByteWriter();
        // An empty list writes an empty block with no count, which bindCursor detects with
        // hasRemaining.
        if (!this.itemList.isEmpty()) {
            ww.writeShort(this.itemList.size());
            Iterator it = this.itemList.iterator();
            while (it.hasNext()) {
                CustomFieldRecord cfr = (CustomFieldRecord) it.next();
                ww.writeByteArray(cfr.toBytes());
            }
        }
        w.writeByteArray(ww.buffer.toByteArray());
        // A fresh writer keeps the extra list's block separate from the item block already
        // written.
        ww = new ByteWriter();
        if (!this.extraList.isEmpty()) {
            ww.writeShort(this.extraList.size());
            Iterator it = this.extraList.iterator();
            while (it.hasNext()) {
                FieldResponse fr = (FieldResponse) it.next();
                ww.writeByteArray(fr.toBytes());
            }
        }
        w.writeByteArray(ww.buffer.toByteArray());
        // The three sections are encoded by toBase64 into the single Data text column, which
        // bindCursor hands to ByteReader.
        cv.put("Data", w.toBase64());
        putDate(cv, "StateDate", this.stateDate);
    }
}
