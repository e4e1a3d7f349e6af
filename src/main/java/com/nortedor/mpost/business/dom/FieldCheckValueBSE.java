/*
 * Wraps a stored answer to one item of a field check. It links the answer to the item and to the
 * check by their string IDs, and it turns the integer answer into translated text. The item and
 * the check are loaded lazily through BusinessContext on first access and then cached. Their
 * setters update the cached object and the stored ID together, so the two stay in step. Both
 * displayable-value methods map the answer code to a resource string.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.FieldCheckValueDAE;
import com.nortedor.shared.Tools;

public class FieldCheckValueBSE extends BusinessObject<FieldCheckValueDAE> {

    /**
     * Answer codes stored in the inner object; getShortDisplayableValue only recognises these
     * three values.
     */
    public static final int ANSWER_NO = 0;
    public static final int ANSWER_YES = 1;
    public static final int ANSWER_NA = 2;

    private FieldCheckItemBSE m_fieldCheckItem;
    private FieldCheckBSE m_fieldCheck;

    /* **** **** **** **** **** **** **** **** */
    /* * * * P U B L I C    S T U F F * * *   */
    /* **** **** **** **** **** **** **** **** */

    public FieldCheckItemBSE getFieldCheckItem() {
        // Looked up once and then cached. An empty or null ID leaves the field null, so the lookup
        // is retried on the next call. A found object is kept even if the stored ID later changes
        // through the inner object.
        if (m_fieldCheckItem == null) {
            String id = m_InnerObject.getFieldCheckItemID();
            if (!Tools.Strings.isEmpty(id))
                m_fieldCheckItem = BusinessContext.getObject(FieldCheckItemBSE.class, id);
        }
        return m_fieldCheckItem;
    }

    /**
     * Private, so the item can only be fixed through the two-argument constructor; passing null
     * also clears the stored ID.
     */
    private void setFieldCheckItem(FieldCheckItemBSE fieldCheckItem) {
        m_fieldCheckItem = fieldCheckItem;
        m_InnerObject.setFieldCheckItemID((m_fieldCheckItem != null) ? m_fieldCheckItem.getStringID() : null);
    }

    public FieldCheckBSE getFieldCheck(){
        if(m_fieldCheck == null){
            String value = m_InnerObject.getFieldCheckID();
            if(!Tools.Strings.isEmpty(value))
                m_fieldCheck = BusinessContext.getObject(FieldCheckBSE.class, value);
        }
        return m_fieldCheck;
    }

    public void setFieldCheck(FieldCheckBSE fieldCheck){
        m_fieldCheck = fieldCheck;
        m_InnerObject.setFieldCheckID((m_fieldCheck != null) ? m_fieldCheck.getStringID() : null);
    }

    public int getAnswer(){
        return m_InnerObject.getAnswer();
    }

    public void setAnswer(int answer){
        m_InnerObject.setAnswer(answer);
    }

    public String getShortDisplayableValue() {
        ApplicationServer.getApplicationContext();

        // -1 marks an unrecognised answer code: an answer of 5, for example, matches no case, so
        // no translation lookup happens and the method returns null.
        int idRes = -1;
        switch (this.getAnswer()){
            case ANSWER_NO:
                idRes = R.string.mpost_fieldcheck_item_no;
                break;
            case ANSWER_YES:
                idRes = R.string.mpost_fieldcheck_item_yes;
                break;
            case ANSWER_NA:
                idRes = R.string.mpost_fieldcheck_item_na;
                break;
        }
        String value = null;
        if(idRes >= 0){
            value = TranslationManager.getString(idRes);
        }
        return value;
    }

    /**
     * Identical to the short form, so it also returns null for an unrecognised answer code.
     */
    public String getFullDisplayableValue() {
        return getShortDisplayableValue();
    }

    /* **** **** **** **** **** **** **** **** */
    /* L I F E T I M E   M A N A G E M E N T */
    /* **** **** **** **** **** **** **** **** */

    public FieldCheckValueBSE(FieldCheckItemBSE fieldCheckItem, FieldCheckBSE fieldCheck) {
        // Both parents are linked here because the item has no public setter.
        setFieldCheckItem(fieldCheckItem);
        setFieldCheck(fieldCheck);
    }

    public FieldCheckValueBSE(FieldCheckValueDAE fieldCheckValue) {
        super(fieldCheckValue);
    }

    public FieldCheckValueBSE(String fieldCheckValueID) {
        super(fieldCheckValueID);
    }

}
