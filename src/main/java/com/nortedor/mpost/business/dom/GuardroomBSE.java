package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.GuardroomDAE;

/**
 * contains guardroom name, tag number and address
 */
public class GuardroomBSE extends BusinessObject<GuardroomDAE> {

    /* **** **** **** **** **** **** **** **** */
    /* * * * P U B L I C    S T U F F * * *   */
    /* **** **** **** **** **** **** **** **** */

    public String getName() {
        // Read-only. There are no setters, so these values change only through the inner
        // GuardroomDAE.
        return m_InnerObject.getName();
    }

    public String getTagNumber() {
        return m_InnerObject.getTagNumber();
    }

    public String getCountry() {
        return m_InnerObject.getCountry();
    }

    public String getCity() {
        return m_InnerObject.getCity();
    }

    public String getStreet() {
        return m_InnerObject.getStreet();
    }

    public String getStreetNumber() {
        return m_InnerObject.getStreetNumber();
    }

    /* **** **** **** **** **** **** **** **** */
    /* L I F E T I M E   M A N A G E M E N T */
    /* **** **** **** **** **** **** **** **** */

    public GuardroomBSE(GuardroomDAE innerObject) {
        super(innerObject);
    }

    public GuardroomBSE(String id) {
        super(id);
    }

}
