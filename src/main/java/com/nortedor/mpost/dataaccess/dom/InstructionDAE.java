/*
 * Holds one row of the Instruction table: module, type, topic and its language, category, title,
 * body, a PDF URL, a video object key, a rank, a state date and a new flag. FillContentValues
 * writes all twelve fields as column/value pairs, and BuildEntity reads them back from a cursor.
 * Both use the capitalized helpers of DataObject rather than those of DataObject2. The row key is
 * handed to the base class by the String constructor and is not a field here, and getTableName is
 * public.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;

import java.util.Date;

public class InstructionDAE extends DataObject {
    private String m_module;
    private String m_type;
    private String m_topic;
    private String m_topicLanguageID;
    private String m_category;
    private String m_title;
    private String m_body;
    private String m_pdfUrl;
    /**
     * Holds what setAWSVideo receives as an object key, stored as text in the AWSVideo column.
     */
    private String m_awsVideo;
    private int m_rank;
    private Date m_stateDate;
    /**
     * Kept as an int, 1 or 0 when set through setIsNew, so it goes to and comes from the IsNew
     * column as an integer. A stored value such as 2 still reads as true through getIsNew.
     */
    private int m_isNew;

    public String getModule() {
        return m_module;
    }

    public void setModule(String module) {
        m_module = module;
    }

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    public String getTopic() {
        return m_topic;
    }

    public void setTopic(String topic) {
        m_topic = topic;
    }

    public String getTopicLanguageID() {
        return m_topicLanguageID;
    }

    public void setTopicLanguageID(String topicLanguageID) {
        m_topicLanguageID = topicLanguageID;
    }

    public String getCategory() {
        return m_category;
    }

    public void setCategory(String category) {
        m_category = category;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public String getBody() {
        return m_body;
    }

    public void setBody(String body) {
        m_body = body;
    }

    public String getPDFUrl() {
        return m_pdfUrl;
    }

    public void setPDFUrl(String pdfUrl) {
        m_pdfUrl = pdfUrl;
    }

    public String getAWSVideo() {
        return m_awsVideo;
    }

    public void setAWSVideo(String objectKey) {
        m_awsVideo = objectKey;
    }

    public int getRank() {
        return m_rank;
    }

    public void setRank(int rank) {
        m_rank = rank;
    }

    public Date getStateDate() {
        return m_stateDate;
    }

    public void setStateDate(Date stateDate) {
        m_stateDate = stateDate;
    }

    /**
     * Any non-zero stored value maps to true, e.g. 1 or 5 gives true and 0 gives false.
     */
    public boolean getIsNew() {
        return (m_isNew != 0);
    }

    public void setIsNew(boolean isNew) {
        m_isNew = isNew ? 1 : 0;
    }

    private static final String DATABASE_TABLENAME = "Instruction";

    private static final String KEY_MODULE = "Module";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_TOPIC = "Topic";
    private static final String KEY_TOPICLANGUAGEID = "TopicLanguageId";
    private static final String KEY_CATEGORY = "Category";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_BODY = "Body";
    private static final String KEY_PDFURL = "PDFUrl";
    private static final String KEY_AWSVIDEO = "AWSVideo";
    private static final String KEY_RANK = "Rank";
    private static final String KEY_STATEDATE = "StateDate";
    private static final String KEY_ISNEW = "IsNew";

    /**
     * The int m_isNew is written rather than a boolean, so the column receives its 0 or 1
     * directly. m_stateDate is passed as a Date, and the helper decides its stored form.
     */
    @Override protected void FillContentValues(ContentValues values) {
        SetFieldValue(values, KEY_MODULE, m_module);
        SetFieldValue(values, KEY_TYPE, m_type);
        SetFieldValue(values, KEY_TOPIC, m_topic);
        SetFieldValue(values, KEY_TOPICLANGUAGEID, m_topicLanguageID);
        SetFieldValue(values, KEY_CATEGORY, m_category);
        SetFieldValue(values, KEY_TITLE, m_title);
        SetFieldValue(values, KEY_BODY, m_body);
        SetFieldValue(values, KEY_PDFURL, m_pdfUrl);
        SetFieldValue(values, KEY_AWSVIDEO, m_awsVideo);
        SetFieldValue(values, KEY_RANK, m_rank);
        SetFieldValue(values, KEY_STATEDATE, m_stateDate);
        SetFieldValue(values, KEY_ISNEW, m_isNew);
    }

    /**
     * Each of the twelve columns is read by name, so the cursor must include all of them. The row
     * key is not read by this method.
     */
    @Override protected void BuildEntity(Cursor cursor) {
        m_module = GetFieldValueAsString(cursor, KEY_MODULE);
        m_type = GetFieldValueAsString(cursor, KEY_TYPE);
        m_topic = GetFieldValueAsString(cursor, KEY_TOPIC);
        m_topicLanguageID = GetFieldValueAsString(cursor, KEY_TOPICLANGUAGEID);
        m_category = GetFieldValueAsString(cursor, KEY_CATEGORY);
        m_title = GetFieldValueAsString(cursor, KEY_TITLE);
        m_body = GetFieldValueAsString(cursor, KEY_BODY);
        m_pdfUrl = GetFieldValueAsString(cursor, KEY_PDFURL);
        m_awsVideo = GetFieldValueAsString(cursor, KEY_AWSVIDEO);
        m_rank = GetFieldValueAsInt(cursor, KEY_RANK);
        m_stateDate = GetFieldValueAsDate(cursor, KEY_STATEDATE);
        m_isNew = GetFieldValueAsInt(cursor, KEY_ISNEW);
    }

    @Override public String getTableName() {
        return DATABASE_TABLENAME;
    }

    /**
     * The no-argument form leaves key handling entirely to DataObject's no-argument constructor.
     */
    public InstructionDAE() {
        super();
    }
    /**
     * Passes id to DataObject, which is where this class's key is held; no copy of it is kept
     * here.
     */
    public InstructionDAE(String id) {
        super(id);
    }
}
