/*
 * Maps a MailRecipient row that links a mail id to a mail user id, with a flag stored in IsCC.
 * Both links are strings, the same type as the keys of MailDAE and MailUserDAE. The row's own key,
 * by contrast, is an integer held in the inherited m_rowID. fillContentValues writes the three
 * link columns and buildEntity reads them back, and Id is not among them.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;

public class MailRecipientDAE extends DataObject2 {

    //region Table fields

    private static final String DATABASE_TABLENAME = "MailRecipient";

    private static final String KEY_ID = "Id";
    private static final String KEY_FK_MAIL = "FK_Mail";
    private static final String KEY_FK_MAILUSER = "FK_MailUser";
    private static final String KEY_ISCC = "IsCC";

    /**
     * No getter or setter exposes the row's own key; only the link ids and the IsCC flag can be
     * reached.
     */
    private String m_mailID;
    private String m_mailUserID;
    /**
     * False by default, and saved in the IsCC column through the boolean helper.
     */
    private boolean m_cc;

    //endregion


    //region Getters & setters

    public String getMailID() {
        return m_mailID;
    }
    public void setMailID(String m_mailID) {
        this.m_mailID = m_mailID;
    }

    public String getMailUserID() {
        return m_mailUserID;
    }
    public void setMailUserID(String m_mailUserID) {
        this.m_mailUserID = m_mailUserID;
    }

    public boolean isCC() {
        return m_cc;
    }
    public void setCC(boolean m_cc) {
        this.m_cc = m_cc;
    }

    //endregion


    //region DataObject methods

    @Override
    protected void fillContentValues(ContentValues currentValues) {

        setFieldValue(currentValues, KEY_FK_MAIL, m_mailID);
        setFieldValue(currentValues, KEY_FK_MAILUSER, m_mailUserID);
        setFieldValue(currentValues, KEY_ISCC, m_cc);
    }

    @Override
    protected void buildEntity(Cursor cursor) {

        m_mailID     = getFieldValueAsString(cursor, KEY_FK_MAIL);
        m_mailUserID = getFieldValueAsString(cursor, KEY_FK_MAILUSER);
        m_cc         = getFieldValueAsBoolean(cursor, KEY_ISCC);

    }

    //endregion


    //region PrimaryKey methods

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // A negative m_rowID means no row id has been assigned yet, and getPrimaryKeyValueAsString
        // would then turn that negative number into its string form.
        return m_rowID<0;
    }

    @Override
    protected  boolean isPrimaryKeyInteger(){
        return true;
    }

    @Override
    protected String getPrimaryKeyFieldName() {
        return KEY_ID;
    }

    @Override
    protected String getPrimaryKeyValueAsString() {
        return String.valueOf(m_rowID);
    }

    //endregion


    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
