/*
 * Persists one field value of an event occurrence. Three plain columns hold the field key,
 * occurrence key and server id, and everything else is packed into the Data column. writeFields
 * serializes the fields in a fixed order and stores the result as Base64 text. readFields walks
 * the same order with a ByteReader, and reads the last three entries only while bytes remain.
 * KeyedRecord supplies the record key and declares these two methods.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.Date;

import app.db.KeyedRecord;
import app.model2.ReportDetails;
import app.util.ByteArrayUtils;
import app.util.StringUtils;
import app.util.TrackPoint;

public class EventFieldValue extends KeyedRecord {
    public String fieldId;
    public String eventOccurrenceId;
    public String serverId;
    public String value;
    public int valueType;
    public double numericValue;
    public String unit;
    public String format;
    public String label;
    public String note;
    public Date timestamp;
    public TrackPoint fieldType;
    public ReportDetails dataType;
    public boolean isRequired;
    public boolean isLocked;

    public EventFieldValue() {
    }

    public EventFieldValue(String id) {
        super(id);
    }

    @Override public final String getTableName() { return "EventFieldValue"; }

    @Override
    public final void readFields(Cursor cursor) {
        this.fieldId = readString(cursor, "FK_Field");
        this.eventOccurrenceId = readString(cursor, "FK_EventOccurrence");
        this.serverId = readString(cursor, "ServerId");

        // The remaining fields are packed into the "Data" column; later fields are optional.
        String rawData = readString(cursor, "Data");
        ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(rawData);
        // When the reader holds no bytes, none of the packed fields are touched and they keep
        // their current values.
        if (reader.hasRemaining()) {
            // An IOException part-way through keeps the fields already read and leaves the later
            // ones at their previous values.
            try {
                this.value = reader.readVarString();
                this.valueType = reader.readVarInt();
                this.unit = reader.readVarString();
                this.format = reader.readVarString();
                this.label = reader.readVarString();
                this.note = reader.readVarString();
                this.timestamp = StringUtils.toDate(reader.readVarLong());
                this.fieldType = TrackPoint.decode(reader.readVarBytes());
                this.dataType = ReportDetails.parse(reader.readVarBytes());
                // Without a trailing double, the numeric value falls back to valueType, e.g.
                // valueType 3 gives 3.0.
                this.numericValue = reader.hasRemaining() ? reader.readDouble() : this.valueType;
                // An absent trailing flag reads as false; the short-circuit && calls readBoolean
                // only when a byte is left.
                this.isRequired = reader.hasRemaining() && reader.readBoolean();
                this.isLocked = reader.hasRemaining() && reader.readBoolean();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public final void writeFields(ContentValues values) {
        values.put("FK_Field", this.fieldId);
        values.put("FK_EventOccurrence", this.eventOccurrenceId);
        values.put("ServerId", this.serverId);

        ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
        writer.writeVarString(this.value);
        writer.writeVarInt(this.valueType);
        writer.writeVarString(this.unit);
        writer.writeVarString(this.format);
        writer.writeVarString(this.label);
        writer.writeVarString(this.note);
        writer.writeVarLong(StringUtils.dateToLong(this.timestamp));
        writer.writeVarBytes(this.fieldType != null ? this.fieldType.encode() : null);
        writer.writeVarBytes(this.dataType != null ? this.dataType.toBytes() : null);
        // The last three entries are always written, so a value saved here carries them when it is
        // read back.
        writer.writeDouble(this.numericValue);
        writer.writeByte(this.isRequired ? 1 : 0);
        writer.writeByte(this.isLocked ? 1 : 0);
        values.put("Data", writer.toBase64());
    }
}
