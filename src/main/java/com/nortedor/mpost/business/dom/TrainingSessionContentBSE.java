/*
 * Wraps a TrainingSessionContentDAE record for one course within a training session. The course
 * details are read-only; status, start time, actual duration, understanding flag and comment are
 * editable. Each of the two signature files loads lazily: an existing FileBSE is fetched by stored
 * id and linked back to this object, or a new signature file bound to this object is created when
 * no id is stored. Save stores the record first if it has no id, then saves each signature that
 * has data or an id and records its id, then saves the record. Delete removes both signatures
 * before the record.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.business.SynchronizeAction;
import com.nortedor.mpost.dataaccess.dom.TrainingSessionContentDAE;
import com.nortedor.shared.Tools;

import java.util.Date;

public class TrainingSessionContentBSE extends BusinessObject<TrainingSessionContentDAE> {

    public TrainingSessionContentBSE(TrainingSessionContentDAE innerObject) { super(innerObject); }
    public TrainingSessionContentBSE(String pkValue) {
        super(pkValue);
    }

    public String getTrainingSessionID() {
        return m_InnerObject.getTrainingSessionID();
    }
    public void setTrainingSessionID(String trainingSessionID) {
        m_InnerObject.setTrainingSessionID(trainingSessionID);
    }

    public String getCourseGUID() {
        return m_InnerObject.getCourseGUID();
    }

    public String getCourseTitle() {
        return m_InnerObject.getCourseTitle();
    }

    public String getCourseDescription() {
        return m_InnerObject.getCourseDescription();
    }

    public int getCourseDurationMinutes() {
        return m_InnerObject.getCourseDurationMinutes();
    }


    public int getStatus() {
        return m_InnerObject.getStatus();
    }
    public void setStatus(int status) {
        m_InnerObject.setStatus(status);
    }

    public Date getStartDate() {
        return m_InnerObject.getStartDate();
    }
    public void setStartDate(Date startDate) {
        m_InnerObject.setStartDate(startDate);
    }

    public long getStartNanos() {
        return m_InnerObject.getStartNanos();
    }
    public void setStartNanos(long startNanos) {
        m_InnerObject.setStartNanos(startNanos);
    }

    public int getActualDurationMinutes() {
        return m_InnerObject.getActualDurationMinutes();
    }
    public void setActualDurationMinutes(int durationMinutes) {
        m_InnerObject.setActualDurationMinutes(durationMinutes);
    }

    /**
     * A boxed Boolean, so null is possible besides true and false.
     */
    public Boolean getTrainingUnderstood() { return m_InnerObject.getTrainingUnderstood(); }
    public void setTrainingUnderstood(Boolean understood) { m_InnerObject.setTrainingUnderstood(understood); }

    public String getTrainingComment() { return m_InnerObject.getTrainingComment(); }
    public void setTrainingComment(String comment) { m_InnerObject.setTrainingComment(comment); }

    /**
     * Cached after the first call to getOfficerSignatureFile.
     */
    private FileBSE m_officerSignatureFile;
    public FileBSE getOfficerSignatureFile() {
        if (m_officerSignatureFile == null) {
            String stringID = m_InnerObject.getOfficerSignatureID();
            if (!Tools.Strings.isEmpty(stringID)) {
                m_officerSignatureFile = BusinessContext.getObject(FileBSE.class, stringID);
                // A fetched file is linked back to this content before being returned.
                m_officerSignatureFile.setTrainingSessionContent(this);
            } else {
                // With no stored id, a new unsaved signature file is created, so the getter
                // returns an object even before anything is signed.
                m_officerSignatureFile = new FileBSE(FileType.Signature, this);
            }
        }
        return  m_officerSignatureFile;
    }

    /**
     * Cached after the first call to getInstructorSignatureFile, which follows the same
     * load-or-create rule as the officer signature.
     */
    private FileBSE m_instructorSignatureFile;
    public FileBSE getInstructorSignatureFile() {
        if (m_instructorSignatureFile == null) {
            String stringID = m_InnerObject.getInstructorSignatureID();
            if (!Tools.Strings.isEmpty(stringID)) {
                m_instructorSignatureFile = BusinessContext.getObject(FileBSE.class, stringID);
                m_instructorSignatureFile.setTrainingSessionContent(this);
            } else {
                m_instructorSignatureFile = new FileBSE(FileType.Signature, this);
            }
        }
        return  m_instructorSignatureFile;
    }


    @Override
    public void Save(SynchronizeAction synchronizeAction, boolean updateMode) {
        String sessionID = getStringID();
        // A record without an id is saved first, with no synchronize action, so it is stored
        // before either signature is saved.
        if (Tools.Strings.isEmpty(sessionID)) {
            super.Save(null, updateMode);
        }
        // Signatures
        FileBSE officerSignatureFile = getOfficerSignatureFile();
        // A signature is saved only if it has data or already has an id. A new file with no data
        // is skipped and the stored signature id stays unchanged.
        if (!Tools.Strings.isEmpty(officerSignatureFile.getData()) || !Tools.Strings.isEmpty(officerSignatureFile.getStringID())) {
            officerSignatureFile.Save();
            m_InnerObject.setOfficerSignatureID(officerSignatureFile.getStringID());
        }
        FileBSE instructorSignatureFile = getInstructorSignatureFile();
        if (!Tools.Strings.isEmpty(instructorSignatureFile.getData()) || !Tools.Strings.isEmpty(instructorSignatureFile.getStringID())) {
            instructorSignatureFile.Save();
            m_InnerObject.setInstructorSignatureID(instructorSignatureFile.getStringID());
        }
        // This save always passes false for updateMode; the caller's flag is used only in the
        // preliminary save.
        super.Save(synchronizeAction, false);
    }
    @Override
    public void Delete() {
        // Both getters create a file when none is stored, so Delete is called on the files whether
        // or not they were ever saved.
        getOfficerSignatureFile().Delete();
        getInstructorSignatureFile().Delete();
        super.Delete();
    }


}
