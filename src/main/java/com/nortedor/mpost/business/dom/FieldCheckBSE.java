/*
 * Business object over a FieldCheckDAE. It holds scheduled and real UTC times, a comment, a
 * guardroom ID, and links to a FieldCheckListBSE and an officer. Per-item values are kept in a map
 * keyed by FieldCheckItemBSE ID, which getValues fills lazily from the FieldCheckValue table;
 * getValue, createValue, removeValue, removeAllValues and getAllValues all go through that map.
 * The list and officer links are also resolved lazily by ID through BusinessContext and cached.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.FieldCheckDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckValueDAE;
import com.nortedor.shared.Tools;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldCheckBSE extends BusinessObject<FieldCheckDAE>
{
    //FieldCheckList
    private FieldCheckListBSE m_fieldCheckList;
    //Officer
    private ApplicationUserBSE m_officer;

    /**
     * Null means not loaded yet. getValues fills the map, and removeAllValues and
     * setFieldCheckList reset it to null to force a reload.
     */
    private Map<String, FieldCheckValueBSE> m_values;

    public FieldCheckValueBSE getValue(FieldCheckItemBSE item)
    {
        FieldCheckValueBSE ret = null;

        String itemID = (item != null ? item.getStringID() : null);

        // A null item, or one without an ID, gives null without touching the map.
        if (!Tools.Strings.isEmpty(itemID)) ret = getValues().get(itemID);

        return ret;
    }

    public void removeValue(FieldCheckItemBSE item)
    {
        if (item != null)
        {
            // getValue loads the map through getValues, so m_values is not null when the remove
            // below runs.
            FieldCheckValueBSE value = getValue(item);

            if (value != null)
            {
                value.Delete();
                m_values.remove(item.getStringID());
            }
        }
    }

    public void removeAllValues()
    {
        // Each value is deleted before the map is dropped; the next access reloads it from the
        // database.
        for (FieldCheckValueBSE value : getValues().values())
        {
            value.Delete();
        }

        m_values = null;
    }

    public FieldCheckValueBSE createValue(FieldCheckItemBSE item)
    {
        FieldCheckValueBSE ret = null;

        String itemID = (item != null ? item.getStringID() : null);

        if (!Tools.Strings.isEmpty(itemID))
        {
            // Returns the existing value for the item if there is one, so two calls for the same
            // item yield the same object. getValue also makes sure the map is loaded before the
            // put.
            ret = getValue(item);

            if (ret == null)
            {
                ret = new FieldCheckValueBSE(item, this);
                m_values.put(itemID, ret);
            }
        }

        return ret;
    }

    /**
     * HashMap.values is a live view, so later createValue or removeValue calls show through it
     * until the map is reset.
     */
    public Collection<FieldCheckValueBSE> getAllValues()
    {
        return getValues().values();
    }

    /**
     * With an empty ID the map stays empty. Each loaded value is pointed back at this check and
     * keyed by its item ID, so a later row with the same item ID replaces an earlier one.
     */
    private Map<String, FieldCheckValueBSE> getValues()
    {
        if (m_values == null)
        {
            m_values = new HashMap<String, FieldCheckValueBSE>();

            String fieldCheckID = getStringID();

            if (!Tools.Strings.isEmpty(fieldCheckID))
            {
                List<FieldCheckValueDAE> daes = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(),
                        FieldCheckValueDAE.class,
                        "SELECT * FROM FieldCheckValue WHERE FK_FieldCheck=?",
                        fieldCheckID);

                for (FieldCheckValueDAE dae : daes)
                {
                    FieldCheckValueBSE fieldCheckValue = BusinessContext.getObject(FieldCheckValueBSE.class, dae);

                    if (fieldCheckValue != null)
                    {
                        fieldCheckValue.setFieldCheck(this);
                        m_values.put(dae.getFieldCheckItemID(), fieldCheckValue);
                    }
                }
            }
        }

        return m_values;
    }

    public Date getScheduledTime() { return m_InnerObject.getScheduledDateUTC(); }
    private void setScheduledTime(Date date) { m_InnerObject.setScheduledDateUTC(date);}

    public FieldCheckListBSE getFieldCheckList()
    {
        if (m_fieldCheckList == null)
        {
            String fieldCheckListID = m_InnerObject.getFieldCheckListID();

            // A null or empty list ID leaves the link null, and the lookup is tried again on the
            // next call.
            if (!Tools.Strings.isEmpty(fieldCheckListID))
            {
                m_fieldCheckList = BusinessContext.getObject(FieldCheckListBSE.class, fieldCheckListID);
            }
        }

        return m_fieldCheckList;
    }

    private void setFieldCheckList(FieldCheckListBSE value)
    {
        m_fieldCheckList = value;
        m_InnerObject.setFieldCheckListID(m_fieldCheckList != null ? m_fieldCheckList.getStringID() : null);

        // Dropping the value map makes the next access rebuild it, instead of keeping values
        // loaded before the list changed.
        m_values = null; //important!
    }

    public Date getRealTime() { return m_InnerObject.getRealDateUTC(); }
    public void setRealTime(Date realTime) { m_InnerObject.setRealDateUTC(realTime); }

    public String getComment() { return m_InnerObject.getComment(); }
    public void setComment(String comment) { m_InnerObject.setComment(comment); }

    public ApplicationUserBSE getOfficer()
    {
        if (m_officer == null)
        {
            final String userID = m_InnerObject.getOfficerID();

            if (!Tools.Strings.isEmpty(userID))
            {
                m_officer = BusinessContext.getObject(ApplicationUserBSE.class, userID);
            }
        }

        return m_officer;
    }
    public void setOfficer(ApplicationUserBSE officer)
    {
        m_officer = officer;
        // Keeps the cached officer and the stored officer ID in step; null clears both.
        m_InnerObject.setOfficerID((m_officer != null ? m_officer.getStringID() : null));
    }

    public String getGuardroomID() { return m_InnerObject.getGuardroomID(); }
    public void setGuardroomID(String guardroomID) { m_InnerObject.setGuardroomID(guardroomID); }

    public boolean isUnscheduled() { return m_InnerObject.isUnscheduled(); }

    public FieldCheckBSE(FieldCheckDAE DAE) { super(DAE); }
    public FieldCheckBSE(String ID) { super(ID); }
}
