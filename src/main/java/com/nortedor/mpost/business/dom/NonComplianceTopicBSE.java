/*
 * Wraps a stored non-compliance topic, exposing its name and the items that belong to it. The
 * items are fetched from the database once, on first request, and kept in a cached list for the
 * life of this object.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.NonComplianceItemDAE;
import com.nortedor.mpost.dataaccess.dom.NonComplianceTopicDAE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class NonComplianceTopicBSE extends BusinessObject<NonComplianceTopicDAE> {

    public String getName() {
        return m_InnerObject.getName();
    }
    public void setName(String value) {
        m_InnerObject.setName(value);
    }

    private List<NonComplianceItemBSE> m_nonComplianceItems;
    /**
     * On first call, loads every NonComplianceItem row whose topic key equals this topic's ID,
     * sorted by name, and wraps each row through BusinessContext, skipping rows that give null. A
     * topic without an ID caches an empty list, and that list is not refreshed after the topic is
     * saved. The cached list itself is returned, so changes made by callers are kept.
     */
    public List<NonComplianceItemBSE> getNonComplianceItems() {
        if (m_nonComplianceItems == null) {
            m_nonComplianceItems = new ArrayList<NonComplianceItemBSE>();
            String id = getStringID();
            if (!Tools.Strings.isEmpty(id)) {
                List<NonComplianceItemDAE> items = DataContext.FindCollectionBySql(
                        ApplicationServer.getApplicationContext(),
                        NonComplianceItemDAE.class,
                        "SELECT * FROM NonComplianceItem WHERE FK_NonComplianceTopic=? ORDER BY Name ASC",
                        id);
                NonComplianceItemBSE bse;
                for (NonComplianceItemDAE itemDA : items) {
                    bse = BusinessContext.getObject(NonComplianceItemBSE.class, itemDA);
                    if (bse != null) {
                        m_nonComplianceItems.add(bse);
                    }
                }
            }
        }
        return m_nonComplianceItems;
    }

    public NonComplianceTopicBSE(NonComplianceTopicDAE data) {
        super(data);
    }

    public NonComplianceTopicBSE(String id) {
        super(id);
    }
}
