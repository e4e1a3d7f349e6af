/*
 * Maps a Guardroom row identified through KeyedRecord: a name, a tag number and an address split
 * into country, city, street and street number. readFields and writeFields use the same six text
 * columns. The one-argument constructor hands the id to KeyedRecord, and these methods neither
 * read nor write it.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

public class Guardroom extends KeyedRecord
{
    @Override
    public final String getTableName()
    {
        return "Guardroom";
    }

    public String name;
    public String tagNumber;
    public String country;
    public String city;
    public String street;
    public String streetNumber;

    public Guardroom()
    {
    }

    public Guardroom(String id)
    {
        super(id);
    }

    @Override
    public final void readFields(Cursor cursor)
    {
        name = readString(cursor, "Name");
        tagNumber = readString(cursor, "TagNumber");
        country = readString(cursor, "Country");
        city = readString(cursor, "City");
        street = readString(cursor, "Street");
        streetNumber = readString(cursor, "StreetNumber");
    }

    @Override
    public final void writeFields(ContentValues values)
    {
        // Each value is put as it is, so a null field writes a null column.
        values.put("Name", name);
        values.put("TagNumber", tagNumber);
        values.put("Country", country);
        values.put("City", city);
        values.put("Street", street);
        values.put("StreetNumber", streetNumber);
    }
}
