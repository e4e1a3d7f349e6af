/*
 * Maps a map element row that links a map id, an element type and an object id, and carries a list
 * of integer coordinate pairs. The scalar fields go to their own columns. The coordinates are
 * packed into one Base64 text column by fillValues and unpacked by bindCursor, which must read the
 * same layout in the same order: a count, then one length-prefixed block per pair holding two
 * varints.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.DbRecord;
import app.model2.IntPair;
import app.util.ByteArrayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class MapElement extends DbRecord {
    public String id;  // Id
    public String mapId;  // FK_Map
    public String elementType;  // ElementType
    public String objectId;  // ObjectId
    public Date stateDate;  // StateDate
    /**
     * Holds IntPair entries. The list is raw-typed, so fillValues casts it to ArrayList<IntPair>,
     * and any other element type would fail at that loop. It is final, so bindCursor refills it in
     * place instead of replacing it.
     */
    public final ArrayList coordinates = new ArrayList<>();  // Coordinates

    @Override
    public final void fillValues(ContentValues values) {
        // Id
        values.put("Id", id);
        // FK_Map
        values.put("FK_Map", mapId);
        // ElementType
        values.put("ElementType", elementType);
        // ObjectId
        values.put("ObjectId", objectId);
        // StateDate - type: Date
        DbRecord.putDate(values, "StateDate", stateDate);
        // Coordinates - list of IntPair
        {
            // For the two pairs (3,4) and (5,6), the writer holds the count 2, then two blocks
            // that each carry the varints of one pair, and the whole buffer is then encoded as
            // Base64.
            ByteArrayUtils.ByteWriter bw_Coordinates = new ByteArrayUtils.ByteWriter();
            bw_Coordinates.writeUnsignedVarInt(coordinates.size());
            for (IntPair item : (ArrayList<IntPair>) coordinates) {
                if (item != null) {
                    // Each pair gets its own inner writer so its bytes can be length-prefixed as
                    // one block, which lets the reader decode a pair on its own.
                    ByteArrayUtils.ByteWriter iw = new ByteArrayUtils.ByteWriter();
                    iw.writeVarInt(item.first);
                    iw.writeVarInt(item.second);
                    bw_Coordinates.writeVarBytes(iw.buffer.toByteArray());
                } else {
                    // A null entry is still written as a block, so the number of blocks stays
                    // equal to the count written above.
                    bw_Coordinates.writeVarBytes(null);
                }
            }
            values.put("Coordinates", bw_Coordinates.toBase64());
        }
    }

    @Override
    public final void bindCursor(Cursor c) {
        // Id
        {
            int idx = c.getColumnIndex("Id");
            id = app.db.CursorAccessors.getString(c, idx);
        }
        // FK_Map
        {
            int idx = c.getColumnIndex("FK_Map");
            mapId = app.db.CursorAccessors.getString(c, idx);
        }
        // ElementType
        {
            int idx = c.getColumnIndex("ElementType");
            elementType = app.db.CursorAccessors.getString(c, idx);
        }
        // ObjectId
        {
            int idx = c.getColumnIndex("ObjectId");
            objectId = app.db.CursorAccessors.getString(c, idx);
        }
        // StateDate - type: Date
        stateDate = app.db.CursorAccessors.getDate(c, "StateDate");
        // Coordinates - list of IntPair
        {
            int idx = c.getColumnIndex("Coordinates");
            String encoded = app.db.CursorAccessors.getString(c, idx);
            // Cleared before decoding, so a failed decode leaves the list empty or holding only
            // the pairs read before the failure, never stale pairs.
            coordinates.clear();
            try {
                ByteArrayUtils.ByteReader br = new ByteArrayUtils.ByteReader(encoded);
                int count = br.readUnsignedVarInt();
                for (int i = 0; i < count; i++) {
                    byte[] itemBytes = br.readVarBytes();
                    ByteArrayUtils.ByteReader ir = new ByteArrayUtils.ByteReader(itemBytes);
                    IntPair sr = null;
                    // An empty block, or one whose varints fail to read, leaves sr null and adds
                    // nothing, so the list can end up shorter than the stored count.
                    if (ir.hasRemaining()) {
                        try {
                            IntPair obj = new IntPair();
                            obj.first = ir.readVarInt();
                            obj.second = ir.readVarInt();
                            sr = obj;
                        } catch (IOException e) {
                            // skip
                        }
                    }
                    if (sr != null) coordinates.add(sr);
                }
            } catch (Exception e) {
                // ignore decode errors
            }
        }
    }

    @Override
    public final String getStringId() {
        return id;
    }

    @Override
    public final String getTableName() {
        return "MapElement";
    }

    @Override
    public final boolean hasStringId() {
        return false;
    }

}
