/*
 * Wraps a stored non-compliance item, exposing its name and the topic it belongs to. The topic is
 * resolved through BusinessContext from the ID in the inner record and cached. Setting the topic
 * also rewrites that ID.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.NonComplianceItemDAE;

public class NonComplianceItemBSE extends BusinessObject<NonComplianceItemDAE> {

    public String getName() {
        return m_InnerObject.getName();
    }
    public void setName(String value) {
        m_InnerObject.setName(value);
    }

    private NonComplianceTopicBSE m_nonComplianceTopic;
    /**
     * Looks up the topic whenever the stored ID is non-null, even if it is empty. A null lookup
     * result leaves the cache empty, so the next call looks it up again.
     */
    public NonComplianceTopicBSE getNonComplianceTopic() {
        if (this.m_nonComplianceTopic == null) {
            String nonComplianceTopicID = m_InnerObject.getNonComplianceTopicID();
            if (nonComplianceTopicID != null) {
                this.m_nonComplianceTopic = BusinessContext.getObject(NonComplianceTopicBSE.class, nonComplianceTopicID);
            }
        }
        return this.m_nonComplianceTopic;
    }
    /**
     * Passing null clears both the cached topic and the stored topic ID.
     */
    public void setNonComplianceTopic(NonComplianceTopicBSE value) {
        this.m_nonComplianceTopic = value;
        m_InnerObject.setNonComplianceTopicID(m_nonComplianceTopic != null ? m_nonComplianceTopic.getStringID() : null);
    }

    public NonComplianceItemBSE(NonComplianceItemDAE data) {
        super(data);
    }

    public NonComplianceItemBSE(String id) {
        super(id);
    }

}
