/*
 * Wraps a stored non-compliance record and exposes its related item, field check, officer and
 * officer signature as business objects. Each related object is resolved lazily through
 * BusinessContext from the ID held in the inner record and then cached. The setters update both
 * the cache and that ID so the two stay in step. Save and Delete also handle the officer signature
 * file along with the record.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.business.SynchronizeAction;
import com.nortedor.mpost.dataaccess.dom.NonComplianceDAE;
import com.nortedor.shared.Tools;

import java.util.Date;

public class NonComplianceBSE extends BusinessObject<NonComplianceDAE> {

    private NonComplianceItemBSE m_nonComplianceItem;
    /**
     * Looks up the item only while the cache is empty and the stored ID is non-empty. A null
     * lookup result is not cached, so later calls retry.
     */
    public NonComplianceItemBSE getNonComplianceItem() {
        if (this.m_nonComplianceItem == null) {
            String complianceItemID = m_InnerObject.getNonComplianceItemID();
            if (!Tools.Strings.isEmpty(complianceItemID)) {
                this.m_nonComplianceItem = BusinessContext.getObject(NonComplianceItemBSE.class, complianceItemID);
            }
        }
        return this.m_nonComplianceItem;
    }
    /**
     * Passing null clears both the cached item and the stored ID.
     */
    public void setNonComplianceItem(NonComplianceItemBSE value) {
        this.m_nonComplianceItem = value;
        m_InnerObject.setNonComplianceItemID(m_nonComplianceItem != null ? m_nonComplianceItem.getStringID() : null);
    }

    private FieldCheckBSE m_fieldCheck;
    /**
     * Resolved the same way as the item: looked up by the stored ID when the cache is empty.
     */
    public FieldCheckBSE getFieldCheck() {
        if (this.m_fieldCheck == null) {
            String fieldCheckID = m_InnerObject.getFieldCheckID();
            if (!Tools.Strings.isEmpty(fieldCheckID)) {
                this.m_fieldCheck = BusinessContext.getObject(FieldCheckBSE.class, fieldCheckID);
            }
        }
        return this.m_fieldCheck;
    }
    public void setFieldCheck(FieldCheckBSE value) {
        this.m_fieldCheck = value;
        m_InnerObject.setFieldCheckID(m_fieldCheck != null ? m_fieldCheck.getStringID() : null);
    }

    private ApplicationUserBSE m_officer;
    /**
     * Lazy lookup of the officer user from the stored officer ID, cached once found.
     */
    public ApplicationUserBSE getOfficer() {
        if (this.m_officer == null) {
            String officerID = m_InnerObject.getOfficerID();
            if (!Tools.Strings.isEmpty(officerID)) {
                this.m_officer = BusinessContext.getObject(ApplicationUserBSE.class, officerID);
            }
        }
        return this.m_officer;
    }
    public void setOfficer(ApplicationUserBSE value) {
        this.m_officer = value;
        m_InnerObject.setOfficerID(m_officer != null ? m_officer.getStringID() : null);
    }

    public String getGuardroomID() {
        return m_InnerObject.getGuardroomID();
    }
    public void setGuardroomID(String value) {
        m_InnerObject.setGuardroomID(value);
    }

    public Date getDate() {
        return m_InnerObject.getDateUtc();
    }
    public void setDate(Date value) {
        m_InnerObject.setDateUtc(value);
    }

    public String getDescription() {
        return m_InnerObject.getDescription();
    }
    public void setDescription(String value) {
        m_InnerObject.setDescription(value);
    }

    public String getCorrectiveAction() {
        return m_InnerObject.getCorrectiveAction();
    }
    public void setCorrectiveAction(String value) {
        m_InnerObject.setCorrectiveAction(value);
    }

    private FileBSE m_officerSignatureFile;
    /**
     * With a stored signature ID, the file is loaded and linked back to this record. Without one,
     * a new empty Signature file bound to this record is created. Either way the result is cached,
     * so the same instance is returned later.
     */
    public FileBSE getOfficerSignatureFile() {
        if (m_officerSignatureFile == null) {
            String signatureID = m_InnerObject.getOfficerSignatureID();
            if (!Tools.Strings.isEmpty(signatureID)) {
                m_officerSignatureFile = BusinessContext.getObject(FileBSE.class, signatureID);
                m_officerSignatureFile.setNonCompliance(this);
            } else {
                m_officerSignatureFile = new FileBSE(FileType.Signature, this);
            }
        }
        return m_officerSignatureFile;
    }
    public boolean getOfficerRefuseToSign() {
        return m_InnerObject.getOfficerRefuseToSign();
    }
    public void setOfficerRefuseToSign(boolean value) {
        m_InnerObject.setOfficerRefuseToSign(value);
    }

    @Override
    public void Save(SynchronizeAction status, boolean useUoW) {
        if (Tools.Strings.isEmpty(getStringID())) {
            super.Save(null, useUoW);
        }
        FileBSE officerSignatureFile = getOfficerSignatureFile();
        if (!Tools.Strings.isEmpty(officerSignatureFile.getData()) || !Tools.Strings.isEmpty(officerSignatureFile.getStringID()))  {
            officerSignatureFile.Save();
            m_InnerObject.setOfficerSignatureID(officerSignatureFile.getStringID());
        }
        super.Save(status, false);
    }

    @Override
    public void Delete() {
        getOfficerSignatureFile().Delete();
        super.Delete();
    }

	/**
	 * Creates a new, unsaved record with only its date set.
	 */
	public NonComplianceBSE(Date date) {
		super();
        this.setDate(date);
	}
	public NonComplianceBSE(NonComplianceDAE data) {
		super(data);
	}
    public NonComplianceBSE(String id) {
        super(id);
    }

}
