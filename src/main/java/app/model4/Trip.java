/*
 * Maps one Trip row to fields and back. Most columns are read and written one to one, but several
 * values share the single Data column. These are a time window, the participant ids, two extra
 * flags and the marked id set. fillValues packs them in a fixed order and Base64-encodes the
 * result with toBase64. bindCursor builds a ByteReader from the stored string and reads the same
 * sections back in that order. decodeStringList and encodeStringCollection handle the
 * count-prefixed string lists used by two of those sections.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.view.ViewInflater;
import app.db.CursorAccessors;
import app.db.DbRecord;
import app.model2.TimeWindow;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class Trip extends DbRecord
{
    public long            tripId;         
    public String          name;           
    public Date            scheduledStartDate; 
    public Date            scheduledEndDate; 
    /**
     * Boxed so that a null column stays null, read with getLongOrNull.
     */
    public Long            fleetVehicleReportTemplateId; 
    public Long            fleetVehicleId; 
    public Date            realStartDate;  
    public Date            realEndDate;    
    public boolean         checkVehicleStart; 
    public boolean         checkVehicleEnd; 
    public boolean         checkKeysStart; 
    public boolean         checkMaterialStart; 
    public boolean         checkMaterialEnd; 
    public String          abortReason;    
    /**
     * Null when the Data column's time window block is empty.
     */
    public TimeWindow      tripData;       
    /**
     * A list written empty is stored as a null block and so reads back as null, not as an empty
     * list.
     */
    public List<String>    participantIds; 
    public boolean         hasExtraFlagOne; 
    public boolean         hasExtraFlagTwo; 
    /**
     * The same final set instance is cleared and refilled by bindCursor rather than replaced.
     */
    public final HashSet<String>     markedIds       = new HashSet<String>();
    
    /**
     * Returns true, and getStringId uses the inherited rowId, even though tripId is also read from
     * the Id column.
     */
    @Override
    public final boolean hasStringId()
    {
        return true;
    }
    
    @Override
    public final String getTableName()
    {
        return "Trip";
    }

    @Override
    public final String getStringId()
    {
        return String.valueOf(rowId);
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        // Falls back to 0 when the column gives no value.
        tripId                           = CursorAccessors.getLong(cursor  , "Id", 0L);
        name                             = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        scheduledStartDate               = CursorAccessors.getDate(cursor  , "ScheduledStartDate");
        scheduledEndDate                 = CursorAccessors.getDate(cursor  , "ScheduledEndDate");
        fleetVehicleReportTemplateId     = CursorAccessors.getLongOrNull(cursor, "FleetVehicleReportTemplateID");
        fleetVehicleId                   = CursorAccessors.getLongOrNull(cursor, "FleetVehicleID");
        realStartDate                    = CursorAccessors.getDate(cursor  , "RealStartDate");
        realEndDate                      = CursorAccessors.getDate(cursor  , "RealEndDate");
        checkVehicleStart                = CursorAccessors.getInt(cursor   , "CheckVehicleStart") != 0;
        checkVehicleEnd                  = CursorAccessors.getInt(cursor   , "CheckVehicleEnd") != 0;
        checkKeysStart                   = CursorAccessors.getInt(cursor   , "CheckKeysStart") != 0;
        checkMaterialStart               = CursorAccessors.getInt(cursor   , "CheckMaterialStart") != 0;
        checkMaterialEnd                 = CursorAccessors.getInt(cursor   , "CheckMaterialEnd") != 0;
        abortReason                      = CursorAccessors.getString(cursor, cursor.getColumnIndex("AbortReason"));
        // The Data string goes to ByteReader as is, matching the Base64 text that fillValues
        // stores.
        String encodedData               = CursorAccessors.getString(cursor, cursor.getColumnIndex("Data"));
        // Any exception while reading the Data sections is swallowed, leaving the later fields
        // with the values they held before.
        try
        {
            ByteReader dataReader        = new ByteReader(encodedData);
            {
                TimeWindow data          = null;
                ByteReader accessReader  = new ByteReader(dataReader.readVarBytes());
                // The time window stays null unless its block has bytes; an IOException inside
                // keeps the fields read so far.
                if(accessReader.hasRemaining())
                {
                    data                = new TimeWindow();
                    try
                    {
                        data.dayCount   = accessReader.readVarInt();
                        // Dates are stored as ints and converted back with StringUtils.intToDate.
                        data.startDate  = StringUtils.intToDate(accessReader.readInt());
                        data.endDate    = StringUtils.intToDate(accessReader.readInt());
                    }
                    catch(IOException e) {}
                }
                tripData                = data;
            }
            participantIds               = decodeStringList(dataReader.readVarBytes());
            // The two flags follow the participant block as single bytes, written as 1 or 0 by
            // fillValues.
            hasExtraFlagOne              = dataReader.readBoolean();
            hasExtraFlagTwo              = dataReader.readBoolean();
            {
                HashSet<String> set      = markedIds;
                // The marked ids come last; if decoding gives null, the set is just left cleared.
                byte[] setData           = dataReader.readVarBytes();
                if(set != null)
                {
                    set.clear();
                    ArrayList<String> list = decodeStringList(setData);
                    if(list != null) set.addAll(list);
                }
            }
        }
        catch(Exception e) {}
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        // tripId is written to Id explicitly, while rowId is not included.
        values.put("Id", tripId);                               
        values.put("Name", name);                                   
        putDate(values, "ScheduledStartDate", scheduledStartDate);  
        putDate(values, "ScheduledEndDate", scheduledEndDate);      
        values.put("FleetVehicleReportTemplateID", fleetVehicleReportTemplateId); 
        values.put("FleetVehicleID", fleetVehicleId);               
        putDate(values, "RealStartDate", realStartDate);            
        putDate(values, "RealEndDate", realEndDate);                
        putBoolean(values, "CheckVehicleStart", checkVehicleStart); 
        putBoolean(values, "CheckVehicleEnd", checkVehicleEnd);     
        putBoolean(values, "CheckKeysStart", checkKeysStart);       
        putBoolean(values, "CheckMaterialStart", checkMaterialStart); 
        putBoolean(values, "CheckMaterialEnd", checkMaterialEnd);   
        values.put("AbortReason", abortReason);                     
        {
            // The remaining trip state is packed into the single Data column
            ByteWriter dataWriter        = new ByteWriter();
            {
                byte[] data              = null;
                // A null tripData writes a null block, which bindCursor reads back as a null time
                // window.
                if(tripData != null)
                {
                    TimeWindow src       = tripData;
                    ByteWriter writer    = new ByteWriter();
                    // The window is encoded as a varint day count and then two ints from
                    // StringUtils.dateToInt.
                    writer.writeVarInt (src.dayCount);
                    writer.writeInt    (StringUtils.dateToInt(src.startDate));
                    writer.writeInt    (StringUtils.dateToInt(src.endDate));
                    data                 = writer.buffer.toByteArray();
                }
                dataWriter.writeVarBytes(data);
            }
            // participantIds is passed to encodeStringCollection through a cast to
            // AbstractCollection.
            dataWriter.writeVarBytes(encodeStringCollection((AbstractCollection<String>) participantIds));
            byte byteValue;
            byteValue                    = hasExtraFlagOne ? (byte) 1 : 0;
            dataWriter.writeByte(byteValue);
            byteValue                    = hasExtraFlagTwo ? (byte) 1 : 0;
            dataWriter.writeByte(byteValue);
            dataWriter.writeVarBytes(encodeStringCollection(markedIds));
            // The packed sections are stored as one Base64 string in the Data column.
            values.put("Data", dataWriter.toBase64());
        }
    }
    
    /**
     * Reads an unsigned varint count, then fills the list one entry per loop step; null or empty
     * input gives null.
     */
    public static ArrayList<String> decodeStringList(byte[] data) throws IOException
    {
        ArrayList<String> list       = null;
        ByteReader   reader          = new ByteReader(data);
        if(reader.hasRemaining())
        {
            int count                = reader.readUnsignedVarInt();
            list                     = new ArrayList<String>(count);
            // The index advances to whatever ViewInflater.readNextInto returns, and the loop stops
            // once it reaches count.
            for(int i = 0; i < count; i = ViewInflater.readNextInto(reader, list, i, 1)) {}
        }
        return list;
    }
    
    /**
     * Null or empty input gives null. Otherwise the output is the count as an unsigned varint and
     * then each item as a short string; for example, {"a","b"} gives count 2 and then "a" and "b".
     */
    public static byte[] encodeStringCollection(AbstractCollection<String> collection)
    {
        byte[] data                  = null;
        if(collection != null && !collection.isEmpty())
        {
            ByteWriter writer        = new ByteWriter();
            writer.writeUnsignedVarInt(collection.size());
            for(String item : collection) writer.writeShortString(item);
            data                     = writer.buffer.toByteArray();
        }
        return data;
    }
}
