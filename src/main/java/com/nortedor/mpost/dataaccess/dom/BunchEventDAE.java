/*
 * Maps one row of the BunchEvent table to and from an entity object. buildEntity reads eleven
 * typed columns from a Cursor into fields and then hands the Data column to deserializeData.
 * fillContentValues writes the same eleven fields plus a Data value produced by serializeData, so
 * Data is the one column that goes through Tools.Buffer rather than a field. Three of the id
 * setters pass their argument through Tools.Strings.nullIfEmpty, while the rest store values as
 * given. The string Id is the primary key reported to DataObject2 by the overrides at the end.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class BunchEventDAE extends DataObject2 {
    private static final String DATABASE_TABLENAME = "BunchEvent";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_BUNCH = "FK_Bunch";
    private static final String KEY_TAKERPERSONID = "TakerPersonID";
    private static final String KEY_TAKERUSERID = "TakerUserID";
    private static final String KEY_STARTDATE = "StartDate";
    private static final String KEY_ENDDATE = "EndDate";
    private static final String KEY_DATA = "Data";
    private static final String KEY_ISLOCALLYCREATED = "IsLocallyCreated";
    private static final String KEY_TAKERPERSONADDEDID = "TakerPersonAddedID";
    private static final String KEY_LOST = "Lost";
    private static final String KEY_LONGLOAN = "LongLoan";
    private static final String KEY_SERVERID = "ServerID";

    private String m_id;
    private String m_bunchID;
    private String m_takerPersonID;
    private String m_takerUserID;
    private Date m_startDate;
    private Date m_endDate;
    private boolean m_isLocallyCreated;
    /**
     * A boxed Long rather than a long, so the field can hold null; buildEntity reads it with the
     * nullable getter to match.
     */
    private Long m_takerPersonAddedID;
    private boolean m_lost;
    private boolean m_longLoan;
    private String m_serverID;

    public BunchEventDAE() {
    }

    /**
     * <br/><b>Id</b>
     *
     */
    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    /**
     * <br/><b>FK_Bunch</b>
     *
     */
    public String getBunchID() {
        return m_bunchID;
    }

    public void setBunchID(String bunchID) {
        m_bunchID = bunchID;
    }

    /**
     * <br/><b>TakerPersonID</b>
     *
     */
    public String getTakerPersonID() {
        return m_takerPersonID;
    }

    public void setTakerPersonID(String takerPersonID) {
        // Passes through Tools.Strings.nullIfEmpty, as do setTakerUserID and setServerID;
        // buildEntity assigns these columns directly, bypassing the setters.
        m_takerPersonID = Tools.Strings.nullIfEmpty(takerPersonID);
    }

    /**
     * <br/><b>TakerUserID</b>
     *
     */
    public String getTakerUserID() {
        return m_takerUserID;
    }

    public void setTakerUserID(String takerUserID) {
        m_takerUserID = Tools.Strings.nullIfEmpty(takerUserID);
    }

    /**
     * <br/><b>StartDate</b>
     *
     */
    public Date getStartDate() {
        return m_startDate;
    }

    public void setStartDate(Date startDate) {
        m_startDate = startDate;
    }

    /**
     * <br/><b>EndDate</b>
     *
     */
    public Date getEndDate() {
        return m_endDate;
    }

    public void setEndDate(Date endDate) {
        m_endDate = endDate;
    }

    /**
     * <br/><b>IsLocallyCreated</b>
     *
     */
    public boolean isLocallyCreated() {
        return m_isLocallyCreated;
    }

    public void setIsLocallyCreated(boolean isLocallyCreated) {
        m_isLocallyCreated = isLocallyCreated;
    }

    /**
     * <br/><b>TakerPersonAddedID</b>
     *
     */
    public Long getTakerPersonAddedID() {
        return m_takerPersonAddedID;
    }

    public void setTakerPersonAddedID(Long takerPersonAddedID) {
        m_takerPersonAddedID = takerPersonAddedID;
    }

    /**
     * <br/><b>Lost</b>
     *
     */
    public boolean isLost() {
        return m_lost;
    }

    public void setLost(boolean lost) {
        m_lost = lost;
    }

    /**
     * <br/><b>LongLoan</b>
     *
     */
    public boolean isLongLoan() {
        return m_longLoan;
    }

    public void setLongLoan(boolean longLoan) {
        m_longLoan = longLoan;
    }

    /**
     * <br/><b>ServerID</b>
     *
     */
    public String getServerID() {
        return m_serverID;
    }

    public void setServerID(String serverID) {
        m_serverID = Tools.Strings.nullIfEmpty(serverID);
    }

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_ID, m_id);
        setFieldValue(values, KEY_FK_BUNCH, m_bunchID);
        setFieldValue(values, KEY_TAKERPERSONID, m_takerPersonID);
        setFieldValue(values, KEY_TAKERUSERID, m_takerUserID);
        setFieldValue(values, KEY_STARTDATE, m_startDate);
        setFieldValue(values, KEY_ENDDATE, m_endDate);
        setFieldValue(values, KEY_ISLOCALLYCREATED, m_isLocallyCreated);
        setFieldValue(values, KEY_TAKERPERSONADDEDID, m_takerPersonAddedID);
        setFieldValue(values, KEY_LOST, m_lost);
        setFieldValue(values, KEY_LONGLOAN, m_longLoan);
        setFieldValue(values, KEY_SERVERID, m_serverID);
        // Data is written last and is not backed by a field; its value comes from serializeData on
        // every save.
        setFieldValue(values, KEY_DATA, serializeData());
    }

    private String serializeData() {
        // No values are pushed into the writer before getB64 is called, so the Data text written
        // by fillContentValues does not depend on any field of this entity.
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        return w.getB64();
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_id = getFieldValueAsString(cursor, KEY_ID);
        m_bunchID = getFieldValueAsString(cursor, KEY_FK_BUNCH);
        m_takerPersonID = getFieldValueAsString(cursor, KEY_TAKERPERSONID);
        m_takerUserID = getFieldValueAsString(cursor, KEY_TAKERUSERID);
        m_startDate = getFieldValueAsDate(cursor, KEY_STARTDATE);
        m_endDate = getFieldValueAsDate(cursor, KEY_ENDDATE);
        m_isLocallyCreated = getFieldValueAsBoolean(cursor, KEY_ISLOCALLYCREATED);
        m_takerPersonAddedID = getFieldValueAsNullableLong(cursor, KEY_TAKERPERSONADDEDID);
        m_lost = getFieldValueAsBoolean(cursor, KEY_LOST);
        m_longLoan = getFieldValueAsBoolean(cursor, KEY_LONGLOAN);
        m_serverID = getFieldValueAsString(cursor, KEY_SERVERID);
        // Runs after all the typed columns have been read; deserializeData sets no fields, so the
        // values loaded above are unaffected by whatever Data holds.
        deserializeData(getFieldValueAsString(cursor, KEY_DATA));
    }

    private void deserializeData(String data) {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(data);
        // Returns early when the reader reports no data, so nothing is pulled from an empty Data
        // value.
        if (!r.hasMoreData()) {
            return;
        }

        try {
            // Pulls one boolean and discards the result; an IOException from a short or malformed
            // buffer is swallowed so that buildEntity still completes.
            r.pullBool();
        } catch (IOException ignore) {
        }
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // The key is missing whenever Tools.Strings.isEmpty(m_id) is true; m_serverID is a
        // separate column and plays no part in the key.
        return Tools.Strings.isEmpty(m_id);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
        return false;
    }

    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    protected String getPrimaryKeyValueAsString() {
        return m_id;
    }

    public String getTableName() {
        return DATABASE_TABLENAME;
    }

}
