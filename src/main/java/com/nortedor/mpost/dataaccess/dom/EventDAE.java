/*
 * Maps an Event row through the DataObject base, whose write and read hooks are FillContentValues
 * and BuildEntity, and which receives the id passed to the second constructor. An event carries a
 * persistent id, name, description, category, type, usage count, state date, a role link and three
 * flags: standby, active and auto-open. FillContentValues writes the eleven columns and
 * BuildEntity reads the same eleven, so the two must change together.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;
import com.nortedor.shared.Tools;

import java.util.Date;

public class EventDAE extends DataObject {
    public EventDAE() { }
    public EventDAE(String id) { super(id); }

    /**
     * Kept as the int column PersistentId, separate from the id that the constructor hands to
     * DataObject.
     */
    private int m_persistentId;
    private static final String KEY_PERSISTENTID = "PersistentId";

    private String m_name;
    private static final String KEY_NAME = "Name";

    private String m_description;
    private static final String KEY_DESCRIPTION = "Description";

    private String m_category;
    private static final String KEY_CATEGORY = "Category";

    private boolean m_canStandby;
    private static final String KEY_CANSTANDBY = "CanStandby";

    private String m_type;
    private static final String KEY_TYPE = "Type";

    private int m_lastUsageCount;
    private static final String KEY_LASTUSAGECOUNT = "LastUsageCount";

    private Date m_stateDate;
    private static final String KEY_STATEDATE = "StateDate";

    private boolean m_active;
    private static final String KEY_ACTIVE = "Active";

    private String m_roleId;
    private static final String KEY_FK_ROLE = "FK_Role";

    private boolean m_autoOpen;
    private static final String KEY_AUTOOPEN = "AutoOpen";

    public int getPersistentId() {
        return m_persistentId;
    }
    public void setPersistentId(int persistentId) {
        m_persistentId = persistentId;
    }

    public String getName() {
        return m_name;
    }
    public void setName(final String name) {
        m_name = name;
    }

    public String getDescription() {
        return m_description;
    }
    /**
     * Description, category and role id go through Tools.Strings.nullIfEmpty in their setters,
     * while the other text setters store input as given.
     */
    public void setDescription(String description) { m_description = Tools.Strings.nullIfEmpty(description); }

    public String getCategory() {
        return m_category;
    }
    public void setCategory(String category) { m_category = Tools.Strings.nullIfEmpty(category); }

    public boolean canStandby() {
        return m_canStandby;
    }
    public void setCanStandby(final boolean canStandby) {
        m_canStandby = canStandby;
    }

    public String getType() {
        return m_type;
    }
    public void setType(final String type) {
        m_type = type;
    }

    /**
     * A plain int, held and written exactly as set; nothing in this class increments it.
     */
    public int getLastUsageCount() {
        return m_lastUsageCount;
    }
    public void setLastUsageCount(int lastUsageCount) {
        m_lastUsageCount = lastUsageCount;
    }

    public Date getStateDate() {
        return m_stateDate;
    }
    public void setStateDate(final Date stateDate) {
        m_stateDate = stateDate;
    }

    /**
     * Active uses the is- getter form here, whereas DomainOfExpertiseDAE exposes the same kind of
     * column as getActive.
     */
    public boolean isActive() {
        return m_active;
    }

    public void setActive(final boolean active) {
        m_active = active;
    }

    public String getRoleId() {
        return m_roleId;
    }
    public void setRoleId(final String roleId) {
        m_roleId = Tools.Strings.nullIfEmpty(roleId);
    }

    public boolean isAutoOpen() {
        return m_autoOpen;
    }
    public void setAutoOpen(final boolean autoOpen) {
        m_autoOpen = autoOpen;
    }

    @Override
    protected void FillContentValues(final ContentValues values) {
        SetFieldValue(values, KEY_PERSISTENTID, m_persistentId);
        SetFieldValue(values, KEY_NAME, m_name);
        SetFieldValue(values, KEY_DESCRIPTION, m_description);
        SetFieldValue(values, KEY_CATEGORY, m_category);
        // Boolean columns use the lowercase setFieldValue helper while the other columns use
        // SetFieldValue. When editing a column, keep it on the same helper pair here and in
        // BuildEntity.
        setFieldValue(values, KEY_CANSTANDBY, m_canStandby);
        SetFieldValue(values, KEY_TYPE, m_type);
        SetFieldValue(values, KEY_LASTUSAGECOUNT, m_lastUsageCount);
        SetFieldValue(values, KEY_STATEDATE, m_stateDate);
        setFieldValue(values,KEY_ACTIVE, m_active);
        SetFieldValue(values, KEY_FK_ROLE, m_roleId);
        setFieldValue(values, KEY_AUTOOPEN, m_autoOpen);
    }

    @Override
    protected void BuildEntity(Cursor cursor) {
        m_persistentId = GetFieldValueAsInt(cursor, KEY_PERSISTENTID);
        m_name = GetFieldValueAsString(cursor, KEY_NAME);
        // BuildEntity assigns fields directly, so a description, category or role id read from the
        // cursor skips the nullIfEmpty step that the setters apply.
        m_description = GetFieldValueAsString(cursor, KEY_DESCRIPTION);
        m_category = GetFieldValueAsString(cursor, KEY_CATEGORY);
        m_canStandby = getFieldValueAsBoolean(cursor, KEY_CANSTANDBY);
        m_type = GetFieldValueAsString(cursor, KEY_TYPE);
        m_lastUsageCount = GetFieldValueAsInt(cursor, KEY_LASTUSAGECOUNT);
        m_stateDate = GetFieldValueAsDate(cursor, KEY_STATEDATE);
        m_active = getFieldValueAsBoolean(cursor, KEY_ACTIVE);
        m_roleId = GetFieldValueAsString(cursor, KEY_FK_ROLE);
        m_autoOpen = getFieldValueAsBoolean(cursor, KEY_AUTOOPEN);
    }

    /**
     * Table name returned by getTableName, which is public here, as in CustomListItemDAE, but
     * protected in the DataObject2 classes.
     */
    private static final String DATABASE_TABLENAME = "Event";

    @Override
    public String getTableName() {
        return DATABASE_TABLENAME;
    }
}
