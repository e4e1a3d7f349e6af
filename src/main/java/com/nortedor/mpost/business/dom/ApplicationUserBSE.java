package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.ApplicationUserDAE;

/**
 * User
 * Encapsulates the DOM class "ApplicationUserDAE"
 * It is derived from the "BusinessObject" class.
 *
 */
@SuppressWarnings("unused")
public class ApplicationUserBSE extends BusinessObject<ApplicationUserDAE>
{

    //region Public methods


    public String getLastname() {
        return m_InnerObject.getLastname();
    }
    public String getFirstname() {
        return m_InnerObject.getFirstname();
    }
    public String getLogin() {
        return m_InnerObject.getLogin();
    }
    /**
     * Note the casing: this wraps getRoleID() of the data object.
     */
    public String getRoleId() {
        return m_InnerObject.getRoleID();
    }
    public String getLanguageId() {
        return m_InnerObject.getLanguageID();
    }
    /**
     * Returned as stored. No lookup of the affiliation is done here.
     */
    public String getAffiliationID() {
        return m_InnerObject.getAffiliationID();
    }

    /**
     * Constructor that calls the base constructor.
     *
     * @param szUserDao ApplicationUserDAE
     */
    public ApplicationUserBSE(ApplicationUserDAE szUserDao)
    {
        // This class has no setters, so every value comes from the wrapped data object.
        super(szUserDao);
    }
    /**
     * Constructor that calls the base constructor.
     */
    public ApplicationUserBSE(String value)
    {
        super(value);
    }

    //endregion Public methods

}
