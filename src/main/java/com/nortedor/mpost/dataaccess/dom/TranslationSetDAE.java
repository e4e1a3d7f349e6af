/*
 * Maps a TranslationSet row that holds a language, a region and a state date. TranslationDAE
 * stores a long set id in its FK_TranslationSet column.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

import java.util.Date;

public class TranslationSetDAE extends DataObject2 {
    private static final String DATABASE_TABLENAME = "TranslationSet";

    private static final String KEY_ID = "Id";
    private static final String KEY_LANGUAGE = "Language";
    private static final String KEY_REGION = "Region";
    private static final String KEY_STATEDATE = "StateDate";

    private String m_language;
    private String m_region;
    private Date m_stateDate;

    public String getLanguage() {
        return (m_language);
    }

    public void setLanguage(String language) {
        this.m_language = language;
    }

    public String getRegion() {
        return (m_region);
    }

    public void setRegion(String region) {
        this.m_region = region;
    }

    public Date getStateDate() {
        return (m_stateDate);
    }

    public void setStateDate(Date stateDate) {
        this.m_stateDate = stateDate;
    }

    /**
     * Writes only the language, region and state date. As in TranslationDAE, the Id column is left
     * out and the row's identity rests on the inherited m_rowID.
     */
    @Override protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_LANGUAGE, m_language);
        setFieldValue(values, KEY_REGION, m_region);
        setFieldValue(values, KEY_STATEDATE, m_stateDate);
    }

    @Override protected void buildEntity(Cursor cursor) {
        m_language = getFieldValueAsString(cursor, KEY_LANGUAGE);
        m_region = getFieldValueAsString(cursor, KEY_REGION);
        m_stateDate = getFieldValueAsDate(cursor, KEY_STATEDATE);
    }

    /**
     * The key counts as empty only while m_rowID is negative, so a row with m_rowID 0 already has
     * a key. The key is given as its decimal string; for example, 7 becomes "7".
     */
    @Override protected boolean isPrimaryKeyEmpty() { return (m_rowID < 0); }
    @Override protected boolean isPrimaryKeyInteger() { return (true); }
    @Override protected String getPrimaryKeyFieldName() { return (KEY_ID); }
    @Override protected String getPrimaryKeyValueAsString() { return (String.valueOf(m_rowID)); }
    @Override protected String getTableName() { return (DATABASE_TABLENAME); }
}
