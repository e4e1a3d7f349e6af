/*
 * Maps one CampaignElementInspection row to fields and back. Most columns map directly, but
 * EventOccurrenceData holds a whole ReportForm. On write, fillValues serializes the form and its
 * change records to bytes with ByteWriter and Base64-encodes them. On read, bindCursor decodes the
 * column and reads the header fields back in the same order with ByteReader. It then hands the
 * item block to ReportForm.readItems, so the write order is what the reader receives.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.model2.ChangeRecord;
import app.model2.LocationFix;
import app.model2.ReportForm;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * A record keyed by its own Id string; fillValues writes that Id alongside the other columns.
 */
public class CampaignElementInspection extends DbRecord
{
    public String     inspectionId;        
    public String     campaignOccurrenceId; 
    public String     campaignElementId;   
    public Date       completedDate;       
    /**
     * Null when the stored column is null or empty; otherwise rebuilt from the decoded blob in
     * bindCursor.
     */
    public ReportForm eventData;           
    public Date       stateDate;           
    
    /**
     * Returns false, and getStringId supplies the Id column value rather than the inherited rowId.
     */
    @Override
    public final boolean hasStringId()
    {
        return false;
    }
    
    @Override
    public final String getTableName()
    {
        return "CampaignElementInspection";
    }

    @Override
    public final String getStringId()
    {
        return inspectionId;
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        inspectionId                     = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        campaignOccurrenceId             = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CampaignOccurrence"));
        campaignElementId                = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CampaignElement"));
        // Date columns are looked up by name through CursorAccessors.getDate, while strings are
        // fetched by column index.
        completedDate                    = CursorAccessors.getDate(cursor  , "InspectionCompletedDate");
        {
            String encodedData           = CursorAccessors.getString(cursor, cursor.getColumnIndex("EventOccurrenceData"));
            // A null or empty column skips Base64 decoding and yields null bytes, so the reader
            // below is built over null.
            byte[] dataBytes             = !StringUtils.isEmpty(encodedData) ? Base64.decode(encodedData, Base64.DEFAULT) : null;
            ByteReader dataReader        = new ByteReader(dataBytes);
            ReportForm data              = null;
            // Only builds a ReportForm when the reader reports data; otherwise eventData ends up
            // null.
            if(dataReader.hasRemaining())
            {
                data                     = new ReportForm();
                // An IOException part way through is swallowed and leaves the fields read before
                // it set, with the rest at their defaults.
                try
                {
                    data.title           = dataReader.readVarString();
                    data.subtitle        = dataReader.readVarString();
                    data.note            = dataReader.readVarString();
                    data.location        = dataReader.readVarString();
                    data.startDate       = dataReader.readDate();
                    data.endDate         = dataReader.readDate();
                    // The item block comes back as a list that may be null; the form's existing
                    // items list is cleared and refilled rather than replaced.
                    ArrayList<ChangeRecord> list  = ReportForm.readItems(dataReader.readVarBytes());
                    ArrayList<ChangeRecord> items = data.items;
                    items.clear();
                    if(list != null) items.addAll(list);
                }
                catch(IOException e) {}
            }
            eventData                    = data;
        }
        stateDate                        = CursorAccessors.getDate(cursor  , "StateDate");
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", inspectionId); 
        values.put("FK_CampaignOccurrence", campaignOccurrenceId); 
        values.put("FK_CampaignElement", campaignElementId); 
        putDate(values, "InspectionCompletedDate", completedDate); 
        {
            // The report form is serialized to bytes and stored Base64-encoded
            String encodedData           = null;
            // A null eventData stores a null column, which bindCursor reads back as a null form.
            if(eventData != null)
            {
                ReportForm data          = eventData;
                ByteWriter writer        = new ByteWriter();
                // The order title, subtitle, note, location, start date, end date, items must
                // match the reads in bindCursor exactly, or every later field is read from the
                // wrong bytes.
                writer.writeVarString(data.title);
                writer.writeVarString(data.subtitle);
                writer.writeVarString(data.note);
                writer.writeVarString(data.location);
                writer.writeDate     (data.startDate);
                writer.writeDate     (data.endDate);
                writer.writeVarBytes (writeList(data.items));
                byte[] dataBytes         = writer.buffer.toByteArray();
                // A zero-length result is stored as null rather than an empty Base64 string.
                encodedData              = dataBytes != null && dataBytes.length > 0 ? Base64.encodeToString(dataBytes, Base64.DEFAULT) : null;
            }
            values.put("EventOccurrenceData", encodedData);
        }
        putDate(values, "StateDate", stateDate); 
    }
    
    /**
     * Packs the change records as an unsigned varint count followed by one writeVarBytes block per
     * record; an empty list gives null.
     */
    private static byte[] writeList(ArrayList<ChangeRecord> list)
    {
        byte[] data = null;
        if(!list.isEmpty())
        {
            ByteWriter writer = new ByteWriter();
            writer.writeUnsignedVarInt(list.size());
            // A null record makes writeItem return null, which is still written as a block so the
            // count stays in step.
            for(ChangeRecord item : list) writer.writeVarBytes(writeItem(item));
            data        = writer.buffer.toByteArray();
        }
        return data;
    }
    
    /**
     * Encodes one record as name, field code, a type-dependent value block, then the two element
     * blocks; a null record gives null.
     */
    private static byte[] writeItem(ChangeRecord data)
    {
        byte[] buf = null;
        if(data != null)
        {
            ByteWriter writer = new ByteWriter();
            writer.writeVarString(data.fieldName);
            writer.writeVarInt   (data.fieldCode);
            // Field value, encoded according to the field type
            ByteWriter value  = new ByteWriter();
            // The value layout depends on fieldCode. For example, code 1 with text "x" and flag
            // true gives the var string "x" followed by byte 1.
            switch(data.fieldCode)
            {
            case 1:
                value.writeVarString(data.textValue);
                value.writeByte     (data.flag ? 1 : 0);
                break;
            case 2:
                value.writeVarInt(data.intValue);
                break;
            case 3:
                value.writeDate(data.dateValue);
                break;
            case 4:
                value.writeByte(data.boolValue ? 1 : 0);
                break;
            // A location is written as latitude and longitude doubles followed by its time; a null
            // location writes a null block.
            case 5:
                {
                    LocationFix location = data.choice;
                    byte[] locationData  = null;
                    if(location != null)
                    {
                        ByteWriter locationWriter = new ByteWriter();
                        locationWriter.writeDouble(location.latitude);
                        locationWriter.writeDouble(location.longitude);
                        locationWriter.writeDate  (location.time);
                        locationData              = locationWriter.buffer.toByteArray();
                    }
                    value.writeVarBytes(locationData);
                }
                break;
            case 6:
                value.writeDouble(data.doubleValue);
                break;
            // Unknown codes write nothing, so the empty value buffer is stored as null below.
            default:
                break;
            }
            // An empty value buffer, from the default case, is written as null so that readers see
            // no value block.
            writer.writeVarBytes(value.buffer.size() > 0 ? value.buffer.toByteArray() : null); 
            // Each element is written as its own toBytes output, or null when absent, keeping its
            // position in the record fixed.
            writer.writeVarBytes(data.elementA != null ? data.elementA.toBytes() : null); 
            writer.writeVarBytes(data.elementB != null ? data.elementB.toBytes() : null); 
            buf         = writer.buffer.toByteArray();
        }
        return buf;
    }
}
