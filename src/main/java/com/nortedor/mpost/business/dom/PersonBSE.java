/*
 * Exposes a PersonDAE to the business layer, passing most properties straight through to the inner
 * object. The company name is the one derived value: it is looked up from the company ID on first
 * request and kept for later calls.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.dataaccess.dom.PersonCompanyDAE;
import com.nortedor.mpost.dataaccess.dom.PersonDAE;

public class PersonBSE {
    //region Fields

    private PersonDAE m_innerObject;
    /**
     * Cache for getCompany(); m_companyLoaded records that the lookup was attempted, even when it
     * found nothing.
     */
    private String m_company;
    private boolean m_companyLoaded;

    //endregion

    //region Getters / Setters

    public String getId() {
        return m_innerObject.getId();
    }

    public int getType() { return m_innerObject.getType(); }

    public String getFirstname() {
        return m_innerObject.getFirstname();
    }

    public String getLastname() {
        return m_innerObject.getLastname();
    }

    public String getCompany() {
        // The flag is set whether or not a name was found, so a person with no company ID or a
        // failed load returns null on every later call without querying again.
        if(!m_companyLoaded) {
            Long companyID = m_innerObject.getPersonCompanyID();
            if(companyID != null) {
                PersonCompanyDAE dae = new PersonCompanyDAE();
                if(dae.load(ApplicationServer.getApplicationContext(), companyID))
                    m_company = dae.getName();
            }

            m_companyLoaded = true;
        }

        return m_company;
    }

    public boolean isRecurrentVisitor() {
        return m_innerObject.isRecurrentVisitor();
    }

    public String getPictureURL() {
        return m_innerObject.getPictureURL();
    }

    public boolean isAllowed() {
        return m_innerObject.isAllowed();
    }

    //endregion

    //region Constructor

    public PersonBSE(PersonDAE visitorDAE) {
        m_innerObject = visitorDAE;
    }

    //endregion
}
