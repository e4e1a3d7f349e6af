/*
 * Maps a DueReportRule row made of a trigger, a rule, an optional object id and a report id, with
 * an integer key named Id backed by the inherited m_rowID. The public TRIGGER_ and RULE_ constants
 * are the text values defined for the Trigger and Rule columns, but the setters store whatever
 * string they receive.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject2;
import com.nortedor.shared.Tools;

public class DueReportRuleDAE extends DataObject2 {

    private static final String KEY_ID = "Id";

    private String m_trigger;
    private static final String KEY_TRIGGER = "Trigger";
    public String getTrigger() {
        return m_trigger;
    }
    public void setTrigger(final String startTrigger) {
        m_trigger = startTrigger;
    }

    private String m_rule;
    private static final String KEY_RULE = "Rule";
    public  String getRule() {
        return m_rule;
    }
    public void setRule(final String rule) {
        m_rule = rule;
    }

    private String m_objectID;
    private static final String KEY_OBJECTID = "ObjectID";
    public String getObjectID() {
        return m_objectID;
    }
    public void setObjectID(final String objectID) {
        // Passes the input through Tools.Strings.nullIfEmpty before storing, unlike the other
        // setters here. buildEntity assigns m_objectID directly, so a value read from the cursor
        // skips this step.
        m_objectID = Tools.Strings.nullIfEmpty(objectID);
    }

    private String m_reportID;
    private static final String KEY_FK_REPORT = "FK_Report";
    public String getReportID() {
        return m_reportID;
    }
    public void setReportID(final String reportID) {
        m_reportID = reportID;
    }

    /**
     * Trigger values meant for m_trigger; setTrigger does not limit its input to these three.
     */
    public static final String TRIGGER_LOGIN = "Login";
    public static final String TRIGGER_STARTSHIFT = "StartShift";
    public static final String TRIGGER_ENDSHIFT = "EndShift";

    /**
     * Rule values meant for m_rule, not checked by setRule.
     */
    public static final String RULE_EVERYONE = "Everyone";
    public static final String RULE_ROLE = "Role";

    @Override
    protected void fillContentValues(ContentValues values) {
        setFieldValue(values, KEY_TRIGGER, m_trigger);
        setFieldValue(values, KEY_RULE, m_rule);
        setFieldValue(values, KEY_OBJECTID, m_objectID);
        setFieldValue(values, KEY_FK_REPORT, m_reportID);
    }

    @Override
    protected void buildEntity(Cursor cursor) {
        m_trigger = getFieldValueAsString(cursor, KEY_TRIGGER);
        m_rule = getFieldValueAsString(cursor, KEY_RULE);
        m_objectID = getFieldValueAsString(cursor, KEY_OBJECTID);
        m_reportID = getFieldValueAsString(cursor, KEY_FK_REPORT);
    }

    @Override
    protected boolean isPrimaryKeyEmpty() {
        // A negative m_rowID counts as no key; 0 and above count as present.
        return (m_rowID < 0);
    }

    @Override
    protected boolean isPrimaryKeyInteger() {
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

    private static final String DATABASE_TABLENAME = "DueReportRule";
    @Override
    protected String getTableName() {
        return DATABASE_TABLENAME;
    }
}
