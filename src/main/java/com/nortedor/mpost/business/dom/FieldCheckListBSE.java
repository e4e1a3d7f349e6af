/*
 * Business object for a named checklist over a FieldCheckListDAE. Its items are loaded from the
 * FieldCheckItem table on first request and kept in rank order, then name order.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.FieldCheckItemDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckListDAE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class FieldCheckListBSE extends BusinessObject<FieldCheckListDAE>
{
    public String getName() { return m_InnerObject.getName(); }
    public void setName(String value) { m_InnerObject.setName(value); }

    private List<FieldCheckItemBSE> m_fieldCheckItems;
    /**
     * Loaded once and cached. An empty ID caches an empty list, and items that BusinessContext
     * cannot build are skipped. Items that share a Rank are ordered by Name, so rows 1 B, 1 A, 0 C
     * come back as C, A, B.
     */
    public List<FieldCheckItemBSE> getFieldCheckItems()
    {
        if (m_fieldCheckItems == null)
        {
            m_fieldCheckItems = new ArrayList<FieldCheckItemBSE>();

            String fieldCheckListID = getStringID();

            if (!Tools.Strings.isEmpty(fieldCheckListID))
            {
                List<FieldCheckItemDAE> itemDAEs = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(),
                        FieldCheckItemDAE.class,
                        "SELECT * FROM FieldCheckItem WHERE FK_FieldCheckList=? ORDER BY Rank ASC, Name ASC",
                        fieldCheckListID);

                for (FieldCheckItemDAE itemDAE : itemDAEs)
                {
                    final FieldCheckItemBSE item = BusinessContext.getObject(FieldCheckItemBSE.class, itemDAE);

                    if (item != null)
                    {
                        m_fieldCheckItems.add(item);
                    }
                }
            }
        }

        return m_fieldCheckItems;
    }

    public FieldCheckListBSE(FieldCheckListDAE DAE) { super(DAE); }
    public FieldCheckListBSE(String ID) { super(ID); }
}
