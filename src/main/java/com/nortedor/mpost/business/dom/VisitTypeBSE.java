/*
 * Represents a visit type, either loaded by ID or wrapped around an existing DAE. It builds its
 * sub-forms on first use, in ascending Rank order. It works out whether the visitor's name or
 * company is mandatory from the first check-in sub-form of type "Visitor", and caches both answers
 * together.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.VisitSubFormDAE;
import com.nortedor.mpost.dataaccess.dom.VisitTypeDAE;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;

public class VisitTypeBSE
{
	private VisitTypeDAE m_innerObject;
	private List<VisitSubFormBSE> m_subForms;
	/**
	 * Kept apart from the DAE so that getSubForms can query by ID. The DAE constructor copies it
	 * from the given object, or sets it to null when the object is null.
	 */
	private String m_id;

    private boolean m_visitorMandatoryComponentsLoaded;
    private boolean m_visitorNameMandatory;
    private boolean m_visitorCompanyMandatory;
	
	public String getId() { return m_id; }
	
	/**
	 * Loads a fresh DAE and clears both caches, so nothing derived from an earlier ID survives. In
	 * the shown code it is called only by the ID constructor.
	 */
	private void setId(String id)
	{
		m_id = id;
		
		m_innerObject = new VisitTypeDAE();
		m_innerObject.load(ApplicationServer.getApplicationContext(), m_id);
		
		m_subForms = null;

        m_visitorMandatoryComponentsLoaded = false;
        m_visitorNameMandatory = false;
        m_visitorCompanyMandatory = false;
	}
	
	public String getName() { return m_innerObject.getName(); }
	public boolean getTrackOut() { return m_innerObject.getTrackOut(); }
    public boolean getUseOutComment() { return m_innerObject.getUseOutComment(); }

	public String getMemo() { return m_innerObject.getMemo(); }
	
	public boolean isPermissionRequired() { return m_innerObject.getIsPermissionRequired(); }
	
	public List<VisitSubFormBSE> getSubForms()
	{
		if (m_subForms == null)
		{
			m_subForms = new ArrayList<VisitSubFormBSE>();
			
			for (VisitSubFormDAE sf : DataContext.findAll(ApplicationServer.getApplicationContext(), VisitSubFormDAE.class, "FK_VisitType=?", m_id, "Rank ASC"))
				m_subForms.add(new VisitSubFormBSE(sf));	
		}
		
		return m_subForms;
	}
	
	/**
	 * Uses an exact, case-sensitive match. A null type argument never matches, because
	 * equals(null) is false.
	 */
	public boolean containsSubFormType(String type)
	{
		for (VisitSubFormBSE sf : getSubForms())
		{
			if (Tools.Strings.emptyIfNull(sf.getType()).equals(type))
				return true;
		}
		
		return false;
	}

    /**
     * The first call to either mandatory getter loads both flags, so later calls to either one
     * skip the lookup.
     */
    public boolean isVisitorNameMandatory()
    {
        if (!m_visitorMandatoryComponentsLoaded)
        {
            loadVisitorMandatoryComponents();
        }
        return m_visitorNameMandatory;
    }

    public boolean isVisitorCompanyMandatory()
    {
        if (!m_visitorMandatoryComponentsLoaded)
        {
            loadVisitorMandatoryComponents();
        }
        return m_visitorCompanyMandatory;
    }

    private void loadVisitorMandatoryComponents()
    {
        VisitSubFormBSE checkinVisitorSubForm = this.getCheckinVisitorSubForm();
        if (checkinVisitorSubForm != null)
        {
            // Exactly one of the two is mandatory in every case. Name only gives name, company
            // only gives company, both flags give name, and neither gives name.
            m_visitorNameMandatory = checkinVisitorSubForm.getIsVisitorName() || !checkinVisitorSubForm.getIsVisitorCompany();
            m_visitorCompanyMandatory = checkinVisitorSubForm.getIsVisitorCompany() && !checkinVisitorSubForm.getIsVisitorName();
        }
        else
        {
            // With no check-in Visitor sub-form, the result is the same as the case where neither
            // flag is set: only the name is required.
            m_visitorNameMandatory = true;
            m_visitorCompanyMandatory = false;
        }
        m_visitorMandatoryComponentsLoaded = true;
    }

    /**
     * Returns the first match in Rank order that is not for checkout and has type "Visitor", or
     * null if there is none.
     */
    private VisitSubFormBSE getCheckinVisitorSubForm()
    {
        for (VisitSubFormBSE subForm : getSubForms())
        {
            if(!subForm.isForCheckout() && Tools.Strings.emptyIfNull(subForm.getType()).equals("Visitor"))
            {
                return subForm;
            }
        }
        return null;
    }
	
	public VisitTypeBSE(String visitTypeID) { setId(visitTypeID); }
	
	/**
	 * Skips setId, so nothing is loaded from the database. The mandatory flags start unloaded and
	 * are worked out on first use.
	 */
	public VisitTypeBSE(VisitTypeDAE visitType)
	{
		m_innerObject = visitType;
		m_id = (visitType != null) ? visitType.getId() : null;
	}
}
