/*
 * Maps one row of the MapElement table to fields and back. fillContentValues copies each field
 * into ContentValues under its column name, and buildEntity reads the same columns back from a
 * Cursor. The coordinate list has no column of its own. It is packed into one string column as a
 * count followed by one nested buffer per coordinate holding X then Y, and it is unpacked the same
 * way on read. The primary-key hooks expose the string Id to the DataObject2 base class.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.business.dom.MapElementCoordinateBSE;
import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapElementDAE extends DataObject2
{
    //region Variables
    private String                          m_id;
    private String                          m_mapID;
    private String                          m_elementType;
    private String                          m_objectID;
    private Date                            m_stateDate;
    /**
     * Starts non-null, and setCoordinates replaces null with a new empty list, so the serialize
     * and deserialize code can iterate and clear it without a null check.
     */
    private List<MapElementCoordinateBSE>   m_coordinates = new ArrayList<>();
    //endregion

    //region Constants
    public static final String              ELEMENTTYPE_STRIP = "Strip";

    private static final String             DATABASE_TABLENAME = "MapElement";
    private static final String             KEY_ID = "Id";
    private static final String             KEY_FK_MAP = "FK_Map";
    private static final String             KEY_ELEMENTTYPE = "ElementType";
    private static final String             KEY_OBJECTID = "ObjectId";
    private static final String             KEY_STATEDATE = "StateDate";
    private static final String             KEY_COORDINATES = "Coordinates";
    //endregion

    //region Getters/Setters
    public String getId() { return m_id; }
    public void setId(String id) { m_id = id; }
    public String getMapID() { return m_mapID; }
    public void setMapID(String mapID) { m_mapID = mapID; }
    public String getElementType() { return m_elementType; }
    public void setElementType(String elementType) { m_elementType = elementType; }
    public String getObjectID() { return m_objectID; }
    public void setObjectID(String objectID) { m_objectID = objectID; }
    public Date getStateDate() { return m_stateDate; }
    public void setStateDate(Date stateDate) { m_stateDate = stateDate; }
    /**
     * Returns the live list, not a copy, so adding to it changes what fillContentValues will
     * store.
     */
    public List<MapElementCoordinateBSE> getCoordinates() { return m_coordinates; }
    public void setCoordinates(List<MapElementCoordinateBSE> coordinates)
    {
        // The caller's list is kept by reference, so a later buildEntity on this object clears and
        // refills that same list.
        m_coordinates = (coordinates == null) ? new ArrayList<>() : coordinates;
    }
    //endregion

    @Override
    protected void fillContentValues(ContentValues values)
    {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_MAP, m_mapID);
        setFieldValue(values, KEY_ELEMENTTYPE, m_elementType);
        setFieldValue(values, KEY_OBJECTID, m_objectID);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
        // The coordinates go into one string column here, and buildEntity reverses this through
        // deserializeCoordinates, so a change to one layout must be matched in the other.
        setFieldValue(values, KEY_COORDINATES, serializeCoordinates());
    }

    private String serializeCoordinates()
    {
        //region Documentation
        /**
         * <strong> structure is: </strong><br/>
         * UInt - number of items <br/>
         * n items (buffer):
         *   - have one coordinate serialized
         */
        //endregion

        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

        //number of items
        writer.putUInt(m_coordinates.size());

        // For example, the points (3,4) and (5,6) give the count 2, then one buffer holding the
        // ints 3 and 4, then one holding 5 and 6.
        for (MapElementCoordinateBSE coordinate : m_coordinates)
        {
            writer.putBuffer(serializeOneCoordinate(coordinate));
        }

        return writer.getB64();
    }
    private byte[] serializeOneCoordinate(MapElementCoordinateBSE coordinate)
    {
        byte[] result = null;
        if (coordinate != null)
        {
            Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
            // X is written before Y, and deserializeOneCoordinate pulls them back in this same
            // order.
            writer.putInt(coordinate.X);
            writer.putInt(coordinate.Y);
            result = writer.getBuffer();
        }
        return result;
    }

    @Override
    protected void buildEntity(Cursor cursor)
    {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_mapID = getFieldValueAsString(cursor, KEY_FK_MAP);
        m_elementType = getFieldValueAsString(cursor, KEY_ELEMENTTYPE);
        m_objectID = getFieldValueAsString(cursor, KEY_OBJECTID);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
        // Clears the current coordinate list in place and refills it with whatever the stored
        // string decodes to.
        deserializeCoordinates(getFieldValueAsString(cursor, KEY_COORDINATES));
    }

    private void deserializeCoordinates(String data)
    {
        //region Documentation
        /**
         * <strong> structure is: </strong><br/>
         * UInt - number of items <br/>
         * n items (buffer):
         *   - have one coordinate deserialized
         */
        //endregion

        m_coordinates.clear();
        // Any exception while reading ends decoding silently, and coordinates decoded before it
        // stay in the list, so a corrupt column gives a partial or empty list instead of an error.
        try
        {
            Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);
            int size = reader.pullUInt();
            for(int i = 0; i < size; ++i)
            {
                MapElementCoordinateBSE c = deserializeOneCoordinate(reader.pullBuffer());
                // Null results, from an empty nested buffer or a failed read, are dropped, so the
                // list can end up shorter than the stored count.
                if (c != null)
                {
                    m_coordinates.add(c);
                }
            }
        }
        catch (Exception e)
        {
            //nothing to do - just catch to avoid crash
        }
    }
    private MapElementCoordinateBSE deserializeOneCoordinate(byte[] data)
    {
        MapElementCoordinateBSE coordinate = null;
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);
        // An empty nested buffer yields no coordinate at all rather than a pair of zeros.
        if (reader.hasMoreData())
        {
            try
            {
                coordinate = new MapElementCoordinateBSE();
                coordinate.X = reader.pullInt();
                coordinate.Y = reader.pullInt();
            }
            catch(IOException ex)
            {
                // If X reads but Y fails, the half-built coordinate is thrown away rather than
                // returned with Y at its default.
                coordinate = null;
            }
        }
        return coordinate;
    }

    @Override
    protected boolean isPrimaryKeyEmpty()
    {
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected boolean isPrimaryKeyInteger()
    {
        // The key is the string Id column, so it is reported as non-integer.
        return false;
    }

    @Override
    protected String getPrimaryKeyFieldName()
    {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString()
    {
        return m_id;
    }

    @Override
    public String getTableName()
    {
        return DATABASE_TABLENAME;
    }
}
