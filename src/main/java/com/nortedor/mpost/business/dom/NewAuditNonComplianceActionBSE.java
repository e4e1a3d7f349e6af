/*
 * Holds the draft of a corrective action for an audit non-compliance: a privacy flag, a comment, a
 * vendor-assignment flag, a creation date, an assigned auditor, a picture and a video. The action
 * can be turned into a flat binary buffer or its Base64 text and rebuilt from either.
 * buildFromBuffer and serializeAsBuffer must handle the fields in exactly the same order, so a new
 * field has to go at the same position in both. The auditor record is loaded lazily from the
 * stored auditor ID and cached. The video's local file is deleted when the video is replaced or
 * storage is cleared.
 */
package com.nortedor.mpost.business.dom;

import android.content.Context;
import android.util.Base64;

import com.nortedor.mpost.dataaccess.dom.AuditorDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class NewAuditNonComplianceActionBSE {

	private boolean m_isPrivate;
	public boolean isPrivate() {
		return m_isPrivate;
	}
	public void setIsPrivate(boolean value) {
		m_isPrivate = value;
	}

	private String m_comment;
	public String getComment() {
		return m_comment;
	}
	public void setComment(String value) {
		m_comment = value;
	}

    private boolean m_assignedToVendor;
    public boolean getAssignedToVendor() {
        return m_assignedToVendor;
    }
    public void setAssignedToVendor(boolean value) {
        m_assignedToVendor = value;
    }

    private Date m_createDate;
    public Date getCreateDate() {
        return m_createDate;
    }
    public void setCreateDate(Date value) {
        m_createDate = value;
    }

    private String m_assignedAuditorID;
    public String getAssignedAuditorID() {
        return m_assignedAuditorID;
    }
    public void setAssignedAuditorID(String value) {
        m_assignedAuditorID = value;
    }
    /**
     * Cache for the auditor loaded from m_assignedAuditorID; it is kept only while its ID still
     * matches that field.
     */
    private AuditorDAE m_assignedAuditorDA;
    /**
     * Returns the cached auditor and reloads it when the ID has changed since the last load. A
     * failed load leaves the cache null, so null is returned and the next call tries again. An
     * empty ID clears the cache and returns null.
     */
    public AuditorDAE getAssignedAuditorDA(Context context) {
        if (!Tools.Strings.isEmpty(m_assignedAuditorID)) {
            if (m_assignedAuditorDA != null && !m_assignedAuditorID.equals(m_assignedAuditorDA.getId())) {
                m_assignedAuditorDA = null;
            }

            if (m_assignedAuditorDA == null) {
                AuditorDAE da = new AuditorDAE();
                if (da.load(context, m_assignedAuditorID)) {
                    m_assignedAuditorDA = da;
                }
            }
        } else {
            m_assignedAuditorDA = null;
        }

        return m_assignedAuditorDA;
    }

    private PictureHolderBSE m_picture;
    public PictureHolderBSE getPicture() {
        return m_picture;
    }
    public void setPicture(PictureHolderBSE value) {
        m_picture = value;
    }

    private AwsFileHolderBSE m_video;
    public AwsFileHolderBSE getVideo() {
        return m_video;
    }
    /**
     * Before the new holder is stored, the previous holder's file is deleted if it has a local
     * filename but no AWS filename. Files that already carry an AWS filename are kept.
     */
    public void setVideo(AwsFileHolderBSE value) {
        AwsFileHolderBSE oldHolder = m_video;
        AWSFileBSE oldFile = oldHolder != null ? oldHolder.getAwsFile() : null;

        if (oldFile != null && Tools.Strings.isEmpty(oldFile.getAWSFilename()) && !Tools.Strings.isEmpty(oldFile.getLocalFilename())) {
            oldFile.Delete();
        }
        m_video = value;
    }

    /**
     * Reads the fields in the order serializeAsBuffer writes them. Returns null when the reader
     * reports no data. If an IOException stops the reading, the object is still returned with the
     * fields read so far, and the rest keep their defaults.
     */
    public static NewAuditNonComplianceActionBSE buildFromBuffer(byte[] buffer) {
        Tools.Buffer.Reader pull = new Tools.Buffer.Reader(buffer);
        NewAuditNonComplianceActionBSE bse = null;
        if (pull.hasMoreData()) {
            bse = new NewAuditNonComplianceActionBSE();
            try {
                bse.m_isPrivate = pull.peekBoolean();
                bse.m_comment = pull.pullString();
                bse.m_assignedToVendor = pull.peekBoolean();
                // The date is carried as the int produced by Tools.Dates.getPosix in
                // serializeAsBuffer.
                bse.m_createDate = Tools.Dates.getDateFromPosix(pull.pullInt());
                bse.m_assignedAuditorID = pull.pullString();
                // The picture and the video are each stored as a nested buffer and decoded by
                // their own classes.
                bse.m_picture = PictureHolderBSE.deserialize(pull.pullBuffer());
                bse.m_video = AwsFileHolderBSE.buildFromBuffer(pull.pullBuffer());
            } catch (IOException e) {
                // ignored
            }
        }
        return bse;
    }
    public static NewAuditNonComplianceActionBSE buildFromString(String serialized) {
        // A null or empty string gives a null buffer, which is passed on to buildFromBuffer
        // unchanged.
        byte[] buff = !Tools.Strings.isEmpty(serialized) ? Base64.decode(serialized, Base64.DEFAULT) : null;
        return buildFromBuffer(buff);
    }
    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer pull = new Tools.Buffer.Writer();
        pull.addBoolean(m_isPrivate);
        pull.putString(m_comment);
        pull.addBoolean(m_assignedToVendor);
        pull.putInt(Tools.Dates.getPosix(m_createDate));
        pull.putString(m_assignedAuditorID);
        pull.putBuffer(m_picture != null ? m_picture.serialize() : null);
        pull.putBuffer(m_video != null ? m_video.serializeAsBuffer() : null);
        return pull.getBuffer();
    }
    /**
     * Returns the Base64 form of serializeAsBuffer, or null rather than an empty string when that
     * buffer is null or empty.
     */
    public String serializeAsString() {
        String result = null;
        byte[] serialized = serializeAsBuffer();
        if (serialized != null && serialized.length > 0) {
            result = Base64.encodeToString(serialized, Base64.DEFAULT);
        }
        return result;
    }

    /**
     * Deletes the video's file even when it has an AWS filename, unlike setVideo. The holder
     * itself stays assigned.
     */
    public void clearStorage() {
        AwsFileHolderBSE oldHolder = m_video;
        AWSFileBSE oldFile = oldHolder != null ? oldHolder.getAwsFile() : null;

        if (oldFile != null) {
            oldFile.Delete();
        }
    }

    /**
     * Called only by buildFromBuffer, which then fills the fields directly.
     */
    private NewAuditNonComplianceActionBSE() {
    }

	/**
	 * Starts a new action with a date, an auditor and a vendor flag. The comment, picture and
	 * video stay null and isPrivate stays false until they are set.
	 */
	public NewAuditNonComplianceActionBSE(
            Date createDate,
            String assignedAuditorID,
            boolean assignedToVendor) {
        m_createDate = createDate;
        m_assignedAuditorID = assignedAuditorID;
        m_assignedToVendor = assignedToVendor;
	}
}
