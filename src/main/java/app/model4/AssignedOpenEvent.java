/*
 * Maps an AssignedOpenEvent table row to fields and back, with a nested item bundle packed into
 * the Data column. bindCursor copies the plain columns and then decodes Data into an ItemBundle.
 * fillValues writes the same columns and serializes extraData into a length-prefixed byte block,
 * which it Base64-encodes. The Id column is what getStringId reports to the DbRecord base.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.model2.Attachment2;
import app.model2.ItemBundle;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import java.util.Date;
import java.util.List;

public class AssignedOpenEvent extends DbRecord {
    public String id;
    public Date overdueDate;
    public Date startDate;
    public String eventId;
    /**
     * After bindCursor this is never null, even when Data is empty or cannot be parsed. fillValues
     * writes a null Data column only when this field is null.
     */
    public ItemBundle extraData;
    public String startUserId;
    public String customFieldValue;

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
        return "AssignedOpenEvent";
    }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.startDate = CursorAccessors.getDate(cursor, "StartDate");
        this.overdueDate = CursorAccessors.getDate(cursor, "OverdueDate");
        this.eventId = CursorAccessors.getString(cursor, cursor.getColumnIndex("EventID"));
        this.startUserId = CursorAccessors.getString(cursor, cursor.getColumnIndex("StartUserID"));
        this.customFieldValue = CursorAccessors.getString(cursor, cursor.getColumnIndex("CustomFieldValue"));
        String data = CursorAccessors.getString(cursor, cursor.getColumnIndex("Data"));
        ItemBundle bundle = new ItemBundle();
        ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(data);
        // When Data is empty, the bundle keeps its default items. Otherwise one length-prefixed
        // block is read, the same shape that fillValues writes.
        if (reader.hasRemaining()) {
            try {
                // Any parse failure is swallowed here. A corrupt Data column therefore yields a
                // bundle with default items instead of a failed row load.
                bundle.items = ItemBundle.parse(reader.readVarBytes());
            } catch (Exception ignored) {
            }
        }
        this.extraData = bundle;
    }

    @Override
    public final void fillValues(ContentValues values) {
        try {
            values.put("Id", this.id);
            putDate(values, "StartDate", this.startDate);
            putDate(values, "OverdueDate", this.overdueDate);
            values.put("EventID", this.eventId);
            values.put("StartUserID", this.startUserId);
            values.put("CustomFieldValue", this.customFieldValue);
            ItemBundle bundle = this.extraData;
            String dataStr = null;
            if (bundle != null) {
                ByteArrayUtils.ByteWriter.BufferedByteStream out = new ByteArrayUtils.ByteWriter.BufferedByteStream();
                List<Attachment2> items = bundle.items;
                byte[] itemsData = null;
                // A null or empty list produces no payload at all, so the block below is just its
                // zero length prefix.
                if (items != null && !items.isEmpty()) {
                    ByteArrayUtils.ByteWriter bw = new ByteArrayUtils.ByteWriter();
                    bw.writeUnsignedVarInt(items.size());
                    for (Attachment2 item : items) {
                        ByteArrayUtils.ByteWriter bwItem = new ByteArrayUtils.ByteWriter();
                        // Each item becomes its own length-prefixed record: the name, then the
                        // kind, then a detail blob whose contents depend on the kind.
                        bwItem.writeVarString(item.name);
                        bwItem.writeVarInt(item.kind);
                        byte[] detail = null;
                        // Only kinds 1 to 4 carry a detail. Kind 1 keeps the MIME type, 2 the
                        // size, 3 the added date as an int timestamp and 4 the synced flag as one
                        // byte. Any other kind hands a null detail to writeVarBytes.
                        if (item.kind >= 1 && item.kind <= 4) {
                            ByteArrayUtils.ByteWriter bwDetail = new ByteArrayUtils.ByteWriter();
                            switch (item.kind) {
                                case 1:
                                    bwDetail.writeVarString(item.mimeType);
                                    break;
                                case 2:
                                    bwDetail.writeVarInt(item.size);
                                    break;
                                case 3:
                                    bwDetail.writeInt(StringUtils.toTimestamp(item.addedDate));
                                    break;
                                case 4:
                                    bwDetail.writeByte(item.synced ? 1 : 0);
                                    break;
                            }
                            detail = bwDetail.buffer.toByteArray();
                        }
                        bwItem.writeVarBytes(detail);
                        bw.writeVarBytes(bwItem.buffer.toByteArray());
                    }
                    itemsData = bw.buffer.toByteArray();
                }
                // base-128 varint length prefix followed by the items payload
                int length;
                if (itemsData != null) {
                    length = itemsData.length;
                } else {
                    length = 0;
                }
                if (length < 0) {
                    throw new IllegalArgumentException("value must be positive");
                }
                // The prefix holds seven bits per byte, lowest group first, with the high bit set
                // on every byte but the last. For a 300-byte payload, 300 & 0x7f is 0x2C and rest
                // is 2, so 0xAC is written and then 0x02 ends the prefix. A zero length gives the
                // single byte 0x00.
                byte next = (byte) (length & 0x7f);
                for (int rest = length >> 7; rest > 0; rest >>= 7) {
                    out.write(next | 0x80);
                    next = (byte) (rest & 0x7f);
                }
                out.write(next);
                if (length > 0) {
                    out.write(itemsData, 0, length);
                }
                byte[] outData = out.toByteArray();
                // The prefix always writes at least one byte, so a non-null bundle yields a Base64
                // string even when it has no items.
                if (outData != null && outData.length > 0) {
                    dataStr = Base64.encodeToString(outData, Base64.DEFAULT);
                }
            }
            values.put("Data", dataStr);
        } catch (Throwable thrown) {
            // Catching Throwable lets checked exceptions from the writers escape a method that
            // cannot declare them. The throw keyword only satisfies the compiler, since rethrow
            // never returns.
            throw rethrow(thrown);
        }
    }

    // rethrows any exception, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // After erasure the cast does nothing at run time. At the call site the compiler infers T
        // as an unchecked type, so callers get no throws clause.
        throw (T) thrown;
    }
}
