/*
 * Maps one TripContractKey row to fields and back. The row covers a key's contract link, validity
 * dates, address, coordinates and vault placement. Long ids are read with a 0 fallback, and
 * coordinates are boxed Doubles so null columns survive. Integer columns are written through float
 * casts, and rows are identified by the inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class TripContractKey extends DbRecord
{
    /**
     * Read from the Id column, falling back to 0 when it gives no value.
     */
    public long   keyId;                   
    /**
     * Foreign key to the owning TripContract, read from FK_TripContract with a 0 fallback.
     */
    public long   contractId;              
    public String number;                  
    public String name;                    
    public int    type;                    
    /**
     * The validity window is read and written through the date helpers getDate and putDate.
     */
    public Date   validFrom;               
    public Date   validTo;                 
    public String locationName;            
    public String locationStreet;          
    public String locationStreetNr;        
    public String locationZipCode;         
    public String locationCity;            
    /**
     * Boxed so that a missing coordinate stays null; fillValues writes it through the Double put
     * overload, null included.
     */
    public Double locationLatitude;        
    public Double locationLongitude;       
    public String vaultNumber;             
    /**
     * Primitive ints, so a null column read by getInt cannot be told apart from whatever value
     * getInt returns for it.
     */
    public int    vaultCabinetNr;          
    public int    vaultKeyPosition;        
    public String vaultName;               
    
    /**
     * Returns true, and getStringId uses the inherited rowId rather than keyId.
     */
    @Override
    public final boolean hasStringId()
    {
        return true;
    }
    
    @Override
    public final String getTableName()
    {
        return "TripContractKey";
    }

    @Override
    public final String getStringId()
    {
        return String.valueOf(rowId);
    }
    
    @Override
    public final void bindCursor(Cursor cursor)
    {
        keyId                            = CursorAccessors.getLong(cursor  , "Id", 0L);
        contractId                       = CursorAccessors.getLong(cursor  , "FK_TripContract", 0L);
        number                           = CursorAccessors.getString(cursor, cursor.getColumnIndex("Number"));
        name                             = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        // Integer columns are looked up by name through getInt, while string columns go through a
        // column index.
        type                             = CursorAccessors.getInt(cursor   , "Type");
        validFrom                        = CursorAccessors.getDate(cursor  , "ValidFrom");
        validTo                          = CursorAccessors.getDate(cursor  , "ValidTo");
        locationName                     = CursorAccessors.getString(cursor, cursor.getColumnIndex("LocationName"));
        locationStreet                   = CursorAccessors.getString(cursor, cursor.getColumnIndex("LocationStreet"));
        locationStreetNr                 = CursorAccessors.getString(cursor, cursor.getColumnIndex("LocationStreetNr"));
        locationZipCode                  = CursorAccessors.getString(cursor, cursor.getColumnIndex("LocationZipCode"));
        locationCity                     = CursorAccessors.getString(cursor, cursor.getColumnIndex("LocationCity"));
        // getDoubleOrNull keeps a null column as null rather than turning it into a number.
        locationLatitude                 = CursorAccessors.getDoubleOrNull(cursor, "LocationLatitude");
        locationLongitude                = CursorAccessors.getDoubleOrNull(cursor, "LocationLongitude");
        vaultNumber                      = CursorAccessors.getString(cursor, cursor.getColumnIndex("VaultNumber"));
        vaultCabinetNr                   = CursorAccessors.getInt(cursor   , "VaultCabinetNr");
        vaultKeyPosition                 = CursorAccessors.getInt(cursor   , "VaultKeyPosition");
        vaultName                        = CursorAccessors.getString(cursor, cursor.getColumnIndex("VaultName"));
    }
    
    @Override
    public final void fillValues(ContentValues values)
    {
        // keyId and contractId are written as longs, matching their getLong reads.
        values.put("Id", keyId);                      
        values.put("FK_TripContract", contractId);            
        values.put("Number", number);                    
        values.put("Name", name);                        
        // The cast selects the Float put overload; a float holds integers exactly only up to
        // 16,777,216.
        values.put("Type", (float) type);                
        putDate(values, "ValidFrom", validFrom);         
        putDate(values, "ValidTo", validTo);             
        values.put("LocationName", locationName);        
        values.put("LocationStreet", locationStreet);    
        values.put("LocationStreetNr", locationStreetNr); 
        values.put("LocationZipCode", locationZipCode);  
        values.put("LocationCity", locationCity);        
        // A null latitude or longitude is stored as a null column.
        values.put("LocationLatitude", locationLatitude); 
        values.put("LocationLongitude", locationLongitude); 
        values.put("VaultNumber", vaultNumber);          
        // Cabinet number and key position are cast to float the same way as Type.
        values.put("VaultCabinetNr", (float) vaultCabinetNr); 
        values.put("VaultKeyPosition", (float) vaultKeyPosition); 
        values.put("VaultName", vaultName);              
    }
}
