/*
 * Business object for a checklist item over a FieldCheckItemDAE. It exposes the item's name and
 * rank and a lazily resolved link to its FieldCheckListBSE.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.FieldCheckItemDAE;

public class FieldCheckItemBSE extends BusinessObject<FieldCheckItemDAE>
{
    public String getName() { return m_InnerObject.getName(); }
    public void setName(String name) { m_InnerObject.setName(name); }

    public int getRank() { return m_InnerObject.getRank(); }
    public void setRank(int rank) { m_InnerObject.setRank(rank); }

    private FieldCheckListBSE m_fieldCheckList;
    public FieldCheckListBSE getFieldCheckList()
    {
        if (m_fieldCheckList == null)
        {
            String fieldCheckListID = m_InnerObject.getFieldCheckListID();

            // Only a null ID skips the lookup; unlike FieldCheckBSE, an empty string is passed on
            // to BusinessContext.
            if (fieldCheckListID != null)
            {
                m_fieldCheckList = BusinessContext.getObject(FieldCheckListBSE.class, fieldCheckListID);
            }
        }

        return m_fieldCheckList;
    }
    public void setFieldCheckList(FieldCheckListBSE value)
    {
        m_fieldCheckList = value;
        // Keeps the cached list and the stored list ID in step; null clears both.
        m_InnerObject.setFieldCheckListID((m_fieldCheckList != null ? m_fieldCheckList.getStringID() : null));
    }

    public FieldCheckItemBSE(FieldCheckItemDAE DAE) { super(DAE); }
    public FieldCheckItemBSE(String ID) { super(ID); }
}
