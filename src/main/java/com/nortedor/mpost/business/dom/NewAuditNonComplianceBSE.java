/*
 * Holds the draft of a new audit non-compliance finding: the topic item it concerns, a comment, an
 * optional vendor-assignment flag, a creation date, an assigned auditor, a picture and a video.
 * Like the action draft, it is turned into a binary buffer or Base64 text and rebuilt from either.
 * The field order in buildFromBuffer and serializeAsBuffer must stay the same. The assigned
 * auditor is loaded lazily from its ID and cached, and the video's local file is deleted on
 * replacement or when storage is cleared.
 */
package com.nortedor.mpost.business.dom;

import android.content.Context;
import android.util.Base64;

import com.nortedor.mpost.dataaccess.dom.AuditorDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class NewAuditNonComplianceBSE {

	private String m_topicItemId;
	public String getTopicItemId() {
		return m_topicItemId;
	}
	public void setTopicItemId(String value) {
		m_topicItemId = value;
	}
	
	private String m_comment;
	public String getComment() {
		return m_comment;
	}
	public void setComment(String value) {
		m_comment = value;
	}
	
	/**
	 * A Boolean rather than a boolean, so it can be null; the two-argument constructor leaves it
	 * null.
	 */
	private Boolean m_assignedToVendor;
    public Boolean getAssignedToVendor() {
		return m_assignedToVendor;
	}
    public void setAssignedToVendor(Boolean value) {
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
     * Cache for the auditor loaded from m_assignedAuditorID; it is dropped when that ID changes or
     * becomes empty.
     */
    private AuditorDAE m_assignedAuditorDA;
    /**
     * Reloads the auditor only when the cache is empty or belongs to another ID. When the load
     * fails, null is returned and the next call tries again.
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
     * Deletes the old video's file only when it has a local filename and no AWS filename, then
     * stores the new holder.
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
     * Returns null when the reader reports no data. An IOException part way through still returns
     * the object, holding only the fields read before the failure.
     */
    public static NewAuditNonComplianceBSE buildFromBuffer(byte[] buffer) {
        Tools.Buffer.Reader pull = new Tools.Buffer.Reader(buffer);
        NewAuditNonComplianceBSE bse = null;
        if (pull.hasMoreData()) {
            bse = new NewAuditNonComplianceBSE();
            try {
                bse.m_topicItemId = pull.pullString();
                bse.m_comment = pull.pullString();
                // The vendor flag uses the pullNBool/putNBool pair rather than the boolean calls
                // used for the action draft.
                bse.m_assignedToVendor = pull.pullNBool();
                bse.m_createDate = Tools.Dates.getDateFromPosix(pull.pullInt());
                bse.m_assignedAuditorID = pull.pullString();
                // The picture and the video are nested buffers decoded by their own classes, in
                // the same order serializeAsBuffer writes them.
                bse.m_picture = PictureHolderBSE.deserialize(pull.pullBuffer());
                bse.m_video = AwsFileHolderBSE.buildFromBuffer(pull.pullBuffer());
            } catch(IOException e) {
                // ignored
            }
        }
        return bse;
    }
    public static NewAuditNonComplianceBSE buildFromString(String serialized) {
        // A null or empty string is passed on as a null buffer.
        byte[] buff = !Tools.Strings.isEmpty(serialized) ? Base64.decode(serialized, Base64.DEFAULT) : null;
        return buildFromBuffer(buff);
    }
    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer pull = new Tools.Buffer.Writer();
        pull.putString(m_topicItemId);
        pull.putString(m_comment);
        pull.putNBool(m_assignedToVendor);
        pull.putInt(Tools.Dates.getPosix(m_createDate));
        pull.putString(m_assignedAuditorID);
        pull.putBuffer(m_picture != null ? m_picture.serialize() : null);
        pull.putBuffer(m_video != null ? m_video.serializeAsBuffer() : null);
        return pull.getBuffer();
    }
    /**
     * Returns null, not an empty string, when the serialized buffer is null or empty.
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
     * Deletes the video's file regardless of its AWS filename and leaves the holder in place.
     */
    public void clearStorage() {
        AwsFileHolderBSE oldHolder = m_video;
        AWSFileBSE oldFile = oldHolder != null ? oldHolder.getAwsFile() : null;

        if (oldFile != null) {
            oldFile.Delete();
        }
    }

    /**
     * Used only by buildFromBuffer.
     */
    private NewAuditNonComplianceBSE() {
    }

	/**
	 * The topic item, comment, vendor flag, picture and video are left null until set.
	 */
	public NewAuditNonComplianceBSE(
            Date createDate,
            String assignedAuditorID) {
        m_createDate = createDate;
        m_assignedAuditorID = assignedAuditorID;
	}

}
