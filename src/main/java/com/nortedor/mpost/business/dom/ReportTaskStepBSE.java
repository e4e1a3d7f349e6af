/*
 * A task step that carries a free-text comment and one picture file. The picture is resolved
 * lazily from its stored file ID or created empty, saved along with the step, and deleted with it.
 * serialize/deserialize store the comment and picture ID, while serializeEndingData writes the
 * comment with the raw picture bytes instead.
 */
package com.nortedor.mpost.business.dom;

import android.util.Base64;

import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.dataaccess.dom.TaskStepDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

/**
 * TaskStep type used to represent a report (comment + picture)
 */
public class ReportTaskStepBSE extends TaskStepBSE {
    private String m_comment;
    /**
     * String ID of the picture FileBSE; filled from the picture once it has been saved.
     */
    private String m_fkPictureFile;

    //REF
    private FileBSE m_PictureFile;

    public String getComment() {
        return m_comment;
    }

    public void setComment(String value) {
        m_comment = value;
    }

    /**
     * Get the picture file in this report
     * @return get the reference or create a new File BSE instance if not defined
     */
    public FileBSE getPictureFile() {
        // Resolved once: an existing ID loads the file and links it back to this step, otherwise a
        // new empty picture file owned by this step is created.
        if(m_PictureFile == null) {
            if(!Tools.Strings.isEmpty(m_fkPictureFile)) {
                m_PictureFile = BusinessContext.getObject(FileBSE.class, m_fkPictureFile);
                m_PictureFile.setReportTaskStep(this);
            }
            else
                m_PictureFile = new FileBSE(FileType.Picture, this);
        }

        return m_PictureFile;
    }

    @Override
    public void Save() {
        // A new step is saved first so it has an ID before its picture is saved; the final save
        // then writes the updated picture ID.
        if(Tools.Strings.isEmpty(getStringID()))
            super.Save();

        FileBSE pictureFile = getPictureFile();
        // The picture is saved only if it has data or already exists, so an empty new picture
        // creates no file record.
        if(!Tools.Strings.isEmpty(pictureFile.getData()) || !Tools.Strings.isEmpty(pictureFile.getStringID())) {
            pictureFile.Save();
            m_fkPictureFile = pictureFile.getStringID();
        }

        super.Save();
    }

    @Override
    public void Delete() {
        // Calls getPictureFile(), which may create an empty FileBSE just to delete it.
        getPictureFile().Delete();
        super.Delete();
    }

    @Override
    protected void serialize(Tools.Buffer.Writer writer) {
        // Field order and string widths must mirror deserialize().
        writer.addString16(m_comment);
        writer.addString8(m_fkPictureFile);
    }

    @Override
    protected void deserialize(Tools.Buffer.Reader reader) throws IOException {
        m_comment = reader.peekString16();
        m_fkPictureFile = reader.peekString8();
    }

    @Override
    protected void serializeEndingData(Tools.Buffer.Writer writer) {
        writer.addString16(m_comment);
        // The picture data is held as Base64 text; it is decoded to bytes here, and an empty value
        // or a decoding failure writes a null buffer.
        String data = getPictureFile().getData();
        byte[] pictureFile = null;
        if(data != null && data.length() > 0) {
            try {
                pictureFile = Base64.decode(data, Base64.DEFAULT);
            } catch (Exception e) {}
        }
        writer.addBuffer(pictureFile);
        // The extension is always written as "jpg", whatever the picture's format.
        writer.addString8("jpg");
    }

    //region Constructors

    public ReportTaskStepBSE(String uid) {
        super(uid);
    }

    public ReportTaskStepBSE(TaskBSE task) {
        super(task);
    }

    public ReportTaskStepBSE(TaskBSE task, TaskStepDAE dae) {
        super(task, dae);
    }

    //endregion

    //region Overriding

    @Override
    public int getType() { return TYPE_REPORT; }

    //endregion
}
