/*
 * Wraps one stored sub-form of a visit type and exposes its flags. Its custom fields are loaded on
 * first request, in ascending Rank order, and each is wrapped in a VisitCustomFieldBSE that keeps
 * its own item cache.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.VisitCustomFieldDAE;
import com.nortedor.mpost.dataaccess.dom.VisitSubFormDAE;

import java.util.ArrayList;
import java.util.List;

public class VisitSubFormBSE
{
	/**
	 * Never null after construction, because a null argument is replaced by an empty DAE.
	 */
	private VisitSubFormDAE m_innerObject;
	private List<VisitCustomFieldBSE> m_customFields;
	
	public String getId() { return m_innerObject.getId(); }
	public int getRank() { return m_innerObject.getRank(); }
	
	public String getType() { return m_innerObject.getType(); }
	public boolean getIsMandatory() { return m_innerObject.getIsMandatory(); }

	public boolean getIsVisitorName() { return m_innerObject.getIsVisitorName(); }
	public boolean getIsVisitorPicture() { return m_innerObject.getIsVisitorPicture(); }
	public boolean getIsVisitorCompany() { return m_innerObject.getIsVisitorCompany(); }

    public String getCustomName() { return m_innerObject.getCustomName(); }
	
	public boolean isForCheckout() { return m_innerObject.isForCheckout(); }

	public List<VisitCustomFieldBSE> getCustomFields()
	{
		// Built once and cached, so repeated calls return the same wrappers and their cached
		// items. Fields added to storage later are not picked up.
		if (m_customFields == null)
		{
			m_customFields = new ArrayList<VisitCustomFieldBSE>();
			
			for (VisitCustomFieldDAE cf : DataContext.findAll(ApplicationServer.getApplicationContext(), VisitCustomFieldDAE.class, "FK_VisitSubForm=?", getId(), "Rank ASC"))
				m_customFields.add(new VisitCustomFieldBSE(cf));
		}
		
		return m_customFields;
	}
	
	public VisitSubFormBSE(VisitSubFormDAE subform) {
        if (subform != null) {
            m_innerObject = subform;
        } else {
            m_innerObject = new VisitSubFormDAE();
        }
    }
}
