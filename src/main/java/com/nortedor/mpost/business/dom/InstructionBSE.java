/*
 * Read-mostly view of a stored instruction that forwards each getter to its InstructionDAE. Only
 * the body and the new flag can be changed, and those writes go straight to the inner record.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.InstructionDAE;

/**
 * stores instruction details
 */
public class InstructionBSE extends BusinessObject<InstructionDAE> {

    /* **** **** **** **** **** **** **** **** */
    /* * * * P U B L I C    S T U F F * * *   */
    /* **** **** **** **** **** **** **** **** */

    public String getModule() {
        return m_InnerObject.getModule();
    }

    public String getType() {
        return m_InnerObject.getType();
    }

    public String getTopic() {
        return m_InnerObject.getTopic();
    }

    public String getTopicLanguageId() {
        return m_InnerObject.getTopicLanguageID();
    }

    public String getCategory() {
        return m_InnerObject.getCategory();
    }

    public String getTitle() {
        return m_InnerObject.getTitle();
    }

    public String getBody() {
        return m_InnerObject.getBody();
    }

    public void setBody(String body) {
        m_InnerObject.setBody(body);
    }

    public String getPDFUrl() {
        return m_InnerObject.getPDFUrl();
    }

    public String getAWSVideo() {
        return m_InnerObject.getAWSVideo();
    }

    public int getRank() {
        return m_InnerObject.getRank();
    }

    public boolean getIsNew() {
        return m_InnerObject.getIsNew();
    }

    /**
     * Writes straight to the inner record; the wrapper keeps no copy, so getIsNew reflects the
     * change immediately.
     */
    public void setIsNew(boolean isNew) {
        m_InnerObject.setIsNew(isNew);
    }

    /* **** **** **** **** **** **** **** **** */
    /* L I F E T I M E   M A N A G E M E N T */
    /* **** **** **** **** **** **** **** **** */

    public InstructionBSE(InstructionDAE innerObject) {
        // Wraps an already loaded record, whereas the String constructor below passes only an ID
        // to BusinessObject.
        super(innerObject);
    }

    public InstructionBSE(String id) {
        super(id);
    }

}
