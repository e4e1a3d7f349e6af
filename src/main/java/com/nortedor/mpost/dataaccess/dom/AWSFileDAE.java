/*
 * Persists one uploaded-file record as a row of the AWSFile table, mapping a local filename, a
 * remote filename, a type string and a personal-data flag to columns. FillContentValues writes the
 * three text fields directly and packs the flag into the Extra column through serializeExtra.
 * BuildEntity reads the columns back and unpacks Extra through deserializeExtra. The two helpers
 * must agree on the layout of the Extra string, because it is the only place the flag is stored.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class AWSFileDAE extends DataObject
{
    public AWSFileDAE()
    {
        super();
    }

    /**
     * Passes the key value straight to DataObject; this class declares no key column or key field
     * of its own.
     */
    public AWSFileDAE(String primaryKeyValue)
    {
        super(primaryKeyValue);
    }

    private static final String DATABASE_TABLENAME = "AWSFile";
    private static final String KEY_LOCALFILENAME = "LocaleFilename";
    private static final String KEY_AWSFILENAME = "AWSFilename";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_EXTRA = "Extra";

    private String m_localFilename;
    private String m_awsFilename;
    private String m_type;
    /**
     * Has no column of its own; it travels inside the text that Tools.Buffer.Writer.getB64
     * produces for the Extra column.
     */
    private boolean m_isGdprPersonal;

    public String getLocalFilename() { return m_localFilename; }
    public void setLocalFilename(String value) { m_localFilename = value; }
    public String getAWSFilename() { return m_awsFilename; }
    public void setAWSFilename(String value) { m_awsFilename = value; }
    public String getType() { return m_type; }
    public void setType(String value) { m_type = value; }
    public boolean isGdprPersonal() { return m_isGdprPersonal; }
    public void setIsGdprPersonal(boolean value) { m_isGdprPersonal = value; }

    @Override
    protected void FillContentValues(ContentValues values)
    {
        SetFieldValue(values, KEY_LOCALFILENAME, m_localFilename);
        SetFieldValue(values, KEY_AWSFILENAME, m_awsFilename);
        SetFieldValue(values, KEY_TYPE, m_type);

        String extra = serializeExtra();
        SetFieldValue(values, KEY_EXTRA, extra);
    }

    @Override
    protected void BuildEntity(Cursor cursor)
    {
        m_localFilename = GetFieldValueAsString(cursor, KEY_LOCALFILENAME);
        m_awsFilename = GetFieldValueAsString(cursor, KEY_AWSFILENAME);
        m_type = GetFieldValueAsString(cursor, KEY_TYPE);

        String extra = GetFieldValueAsString(cursor, KEY_EXTRA);
        deserializeExtra(extra);
    }

    private String serializeExtra()
    {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.addBoolean(this.m_isGdprPersonal);

        return writer.getB64();
    }

    /**
     * When the reader reports no more data, or peekBoolean throws IOException, the flag is left as
     * it was. A new instance therefore keeps Java's default of false, and a reused instance keeps
     * its earlier value.
     */
    private void deserializeExtra(String b64Data)
    {
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(b64Data);
        if (reader.hasMoreData()) {
            try {
                m_isGdprPersonal = reader.peekBoolean();
            }
            catch (IOException ex) { /*ignore*/ }
        }
    }

    @Override
    public String getTableName()
    {
        return DATABASE_TABLENAME;
    }
}
