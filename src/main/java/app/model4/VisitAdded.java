/*
 * Stores a visit record in the VisitAdded table. A few fields get their own columns, while every
 * field from externalId on is serialized into one Base64 Data column. fillValues writes that blob
 * as a fixed sequence of sections and bindCursor reads the sections back in exactly the same
 * order, so adding, removing or reordering a field on one side alone shifts every later field.
 * Optional numbers and the lists are wrapped in nested byte arrays, where an empty array means
 * null or an empty list. Checked exceptions thrown while writing are passed on through
 * sneakyThrow.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.DbRecord;
import app.model2.AddressRecord;
import app.model2.CustomFieldRecord;
import app.model2.FieldResponse;
import app.model2.NameRecord;
import app.util.ByteArrayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class VisitAdded extends DbRecord {
    public String visitTypeId;  // FK_VisitType
    public Date startDate;  // StartDate
    public Date endDate;  // EndDate
    public int direction;  // Direction
    public String visitorId;  // FK_Visitor
    /**
     * Boxed so that a missing visitor-added link is put as SQL NULL and read back as null through
     * getLongOrNull.
     */
    public Long visitorAddedId;  // FK_VisitorAdded
    public String plannedVisitId;  // FK_PlannedVisit
    public String customFieldValue;  // CustomFieldValue
    public String serverId;  // ServerID
    /**
     * This field and every field below it have no column of their own; they live inside the Data
     * blob.
     */
    public String externalId;
    public Long visitorCount;
    public Integer priority;
    public AddressRecord location;
    /**
     * Holds CustomFieldRecord entries, while mapElements and areaMapElements hold FieldResponse
     * entries. The three lists are raw-typed and cast in fillValues. They are final, so bindCursor
     * clears and refills them in place.
     */
    public final ArrayList items = new ArrayList<>();
    public final ArrayList mapElements = new ArrayList<>();
    public final ArrayList areaMapElements = new ArrayList<>();
    public String comment;
    public NameRecord position;
    public String signature;

    @Override
    public final void fillValues(ContentValues values) {
        // checked exceptions from the writers are rethrown unchanged
        try {
            // FK_VisitType
            values.put("FK_VisitType", visitTypeId);
            // StartDate - type: Date
            DbRecord.putDate(values, "StartDate", startDate);
            // EndDate - type: Date
            DbRecord.putDate(values, "EndDate", endDate);
            // Direction
            values.put("Direction", Float.valueOf(direction));
            // FK_Visitor
            values.put("FK_Visitor", visitorId);
            // FK_VisitorAdded
            if (visitorAddedId != null) {
                values.put("FK_VisitorAdded", visitorAddedId);
            } else {
                values.putNull("FK_VisitorAdded");
            }
            // FK_PlannedVisit
            values.put("FK_PlannedVisit", plannedVisitId);
            // CustomFieldValue
            values.put("CustomFieldValue", customFieldValue);
            // ServerID
            values.put("ServerID", serverId);
            // Data
            ByteArrayUtils.ByteWriter bw = new ByteArrayUtils.ByteWriter();
            // The sections from here to the signature make up the blob format, and bindCursor
            // reads them in this same order. externalId comes first, as a short string with no
            // wrapper.
            bw.writeShortString(externalId);
            {
                // visitorCount is wrapped. A null value writes an empty nested array, and
                // bindCursor turns that back into null because the nested reader then has nothing
                // remaining.
                ByteArrayUtils.ByteWriter bwn_visitorcount = new ByteArrayUtils.ByteWriter();
                Long v = visitorCount;
                if (v != null) bwn_visitorcount.writeLong(v.longValue());
                bw.writeByteArray(bwn_visitorcount.buffer.toByteArray());
            }
            {
                // priority is wrapped the same way. When it is present, its four bytes are written
                // high byte first, so 258 becomes 00 00 01 02.
                ByteArrayUtils.ByteWriter.BufferedByteStream bwn_priority = new ByteArrayUtils.ByteWriter.BufferedByteStream();
                Integer v = priority;
                if (v != null) {
                    int intValue = v;
                    // big-endian 4-byte int
                    byte[] bytes = new byte[4];
                    bytes[3] = (byte) (intValue & 0xff);
                    bytes[2] = (byte) (intValue >> 8 & 0xff);
                    bytes[1] = (byte) (intValue >> 16 & 0xff);
                    bytes[0] = (byte) (intValue >> 24 & 0xff);
                    bwn_priority.write(bytes, 0, 4);
                }
                bw.writeByteArray(bwn_priority.toByteArray());
            }
            // Location
            bw.writeByteArray(location != null ? location.toBytes() : null);
            // Items - list of CustomFieldRecord
            {
                ByteArrayUtils.ByteWriter bw_Items = new ByteArrayUtils.ByteWriter();
                // An empty list writes no count, only an empty nested array. With three items, the
                // nested array holds the short 3 and then three length-prefixed item blocks. Both
                // FieldResponse lists below use the same layout.
                if (!items.isEmpty()) {
                    bw_Items.writeShort(items.size());
                    for (CustomFieldRecord li : (ArrayList<CustomFieldRecord>) items) {
                        bw_Items.writeByteArray(li.toBytes());
                    }
                }
                bw.writeByteArray(bw_Items.buffer.toByteArray());
            }
            // MapElements - list of FieldResponse
            {
                ByteArrayUtils.ByteWriter bw_MapElements = new ByteArrayUtils.ByteWriter();
                if (!mapElements.isEmpty()) {
                    bw_MapElements.writeShort(mapElements.size());
                    for (FieldResponse li : (ArrayList<FieldResponse>) mapElements) {
                        bw_MapElements.writeByteArray(li.toBytes());
                    }
                }
                bw.writeByteArray(bw_MapElements.buffer.toByteArray());
            }
            // AreaMapElements - list of FieldResponse
            {
                ByteArrayUtils.ByteWriter bw_AreaMapElements = new ByteArrayUtils.ByteWriter();
                if (!areaMapElements.isEmpty()) {
                    bw_AreaMapElements.writeShort(areaMapElements.size());
                    for (FieldResponse li : (ArrayList<FieldResponse>) areaMapElements) {
                        bw_AreaMapElements.writeByteArray(li.toBytes());
                    }
                }
                bw.writeByteArray(bw_AreaMapElements.buffer.toByteArray());
            }
            // Comment
            bw.writeString(comment);
            // position
            byte[] positionBytes = null;
            // A null position writes writeVarBytes(null). Otherwise name, value and note are
            // written as var strings inside one block, which NameRecord.fromBytes decodes on read.
            NameRecord pos = position;
            if (pos != null) {
                ByteArrayUtils.ByteWriter pw = new ByteArrayUtils.ByteWriter();
                pw.writeVarString(pos.name);
                pw.writeVarString(pos.value);
                pw.writeVarString(pos.note);
                positionBytes = pw.buffer.toByteArray();
            }
            bw.writeVarBytes(positionBytes);
            // signature
            bw.writeVarString(signature);
            // Put only after every section is written. Any exception skips this put and is
            // rethrown below.
            values.put("Data", bw.toBase64());
        } catch (Throwable t) {
            // sneakyThrow rethrows the caught Throwable unchanged, checked or not, even though
            // fillValues declares no exceptions. The throw keyword only satisfies the compiler,
            // since sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void bindCursor(Cursor c) {
        // FK_VisitType
        {
            int idx = c.getColumnIndex("FK_VisitType");
            visitTypeId = app.db.CursorAccessors.getString(c, idx);
        }
        // StartDate - type: Date
        startDate = app.db.CursorAccessors.getDate(c, "StartDate");
        // EndDate - type: Date
        endDate = app.db.CursorAccessors.getDate(c, "EndDate");
        // Direction
        direction = app.db.CursorAccessors.getInt(c, "Direction");
        // FK_Visitor
        {
            int idx = c.getColumnIndex("FK_Visitor");
            visitorId = app.db.CursorAccessors.getString(c, idx);
        }
        // FK_VisitorAdded
        visitorAddedId = app.db.CursorAccessors.getLongOrNull(c, "FK_VisitorAdded");
        // FK_PlannedVisit
        {
            int idx = c.getColumnIndex("FK_PlannedVisit");
            plannedVisitId = app.db.CursorAccessors.getString(c, idx);
        }
        // CustomFieldValue
        {
            int idx = c.getColumnIndex("CustomFieldValue");
            customFieldValue = app.db.CursorAccessors.getString(c, idx);
        }
        // ServerID
        {
            int idx = c.getColumnIndex("ServerID");
            serverId = app.db.CursorAccessors.getString(c, idx);
        }
        // Data
        {
            int idx = c.getColumnIndex("Data");
            String encoded = app.db.CursorAccessors.getString(c, idx);
            ByteArrayUtils.ByteReader br = new ByteArrayUtils.ByteReader(encoded);
            // When the reader has nothing remaining, none of the blob fields are set, so they all
            // keep their previous values.
            if (br.hasRemaining()) {
                try {
                    externalId = br.readShortString();
                    {
                        byte[] nested_visitorcount = br.readBytes();
                        // Reset to null first, so an empty nested array yields null instead of a
                        // stale count.
                        visitorCount = null;
                        ByteArrayUtils.ByteReader nrn_visitorcount = new ByteArrayUtils.ByteReader(nested_visitorcount);
                        if (nrn_visitorcount.hasRemaining()) visitorCount = nrn_visitorcount.readLong();
                    }
                    {
                        byte[] nested_priority = br.readBytes();
                        // Same reset as visitorCount: a priority written as null comes back as an
                        // empty nested array and leaves null here.
                        priority = null;
                        ByteArrayUtils.ByteReader nrn_priority = new ByteArrayUtils.ByteReader(nested_priority);
                        if (nrn_priority.hasRemaining()) priority = nrn_priority.readInt();
                    }
                    // Location
                    location = AddressRecord.fromBytes(br.readBytes());
                    // Items - list of CustomFieldRecord
                    {
                        byte[] nested_Items = br.readBytes();
                        // Cleared before refilling so entries never pile up across calls. A nested
                        // array with nothing remaining leaves the list empty, matching the
                        // empty-list write.
                        items.clear();
                        ByteArrayUtils.ByteReader ln_Items = new ByteArrayUtils.ByteReader(nested_Items);
                        if (ln_Items.hasRemaining()) {
                            // The short count written by fillValues decides how many item blocks
                            // are read, and each block is decoded by CustomFieldRecord.fromBytes.
                            int count = ln_Items.readShort();
                            for (int i = 0; i < count; i++) {
                                items.add(CustomFieldRecord.fromBytes(ln_Items.readBytes()));
                            }
                        }
                    }
                    // MapElements - list of FieldResponse
                    {
                        byte[] nested_MapElements = br.readBytes();
                        mapElements.clear();
                        ByteArrayUtils.ByteReader ln_MapElements = new ByteArrayUtils.ByteReader(nested_MapElements);
                        if (ln_MapElements.hasRemaining()) {
                            int count = ln_MapElements.readShort();
                            for (int i = 0; i < count; i++) {
                                mapElements.add(FieldResponse.fromBytes(ln_MapElements.readBytes()));
                            }
                        }
                    }
                    // AreaMapElements - list of FieldResponse
                    {
                        byte[] nested_AreaMapElements = br.readBytes();
                        areaMapElements.clear();
                        ByteArrayUtils.ByteReader ln_AreaMapElements = new ByteArrayUtils.ByteReader(nested_AreaMapElements);
                        if (ln_AreaMapElements.hasRemaining()) {
                            int count = ln_AreaMapElements.readShort();
                            for (int i = 0; i < count; i++) {
                                areaMapElements.add(FieldResponse.fromBytes(ln_AreaMapElements.readBytes()));
                            }
                        }
                    }
                    // Comment
                    comment = br.readString();
                    // position
                    position = NameRecord.fromBytes(br.readVarBytes());
                    // signature
                    signature = br.readVarString();
                } catch (IOException e) {
                    // partial decode - remaining fields keep their previous values
                }
            }
        }
    }

    @Override
    public final String getStringId() {
        // No Id column is stored, so identity is the inherited rowId as text, with hasStringId
        // true.
        return String.valueOf(rowId);
    }

    @Override
    public final String getTableName() {
        return "VisitAdded";
    }

    @Override
    public final boolean hasStringId() {
        return true;
    }

    /**
     * The cast to the type parameter T is unchecked and erased, so it does not fail at runtime and
     * the Throwable is thrown as it is. The RuntimeException return type only lets callers write
     * throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
