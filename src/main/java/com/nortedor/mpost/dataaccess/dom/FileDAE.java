/*
 * Maps a File row: a filename, a server URL, an integer type, the id and type name of a related
 * object, file data held as a string, and an Extra column. Most fields map one to one onto
 * columns. m_isGdprPersonal has no column of its own: FillContentValues packs it into Extra
 * through serializeExtra, and BuildEntity unpacks it through deserializeExtra. Each fill rewrites
 * Extra in full from the flag's current value.
 */
package com.nortedor.mpost.dataaccess.dom;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortedor.mpost.dataaccess.DataObject;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class FileDAE extends DataObject {

    private static final String DATABASE_TABLENAME = "File";
    private static final String KEY_FILENAME = "Filename";
    private static final String KEY_SERVERURL = "ServerUrl";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_FK_RELATEDOBJECT = "FK_RelatedObject";
    private static final String KEY_RELATEDOBJECTTYPE = "RelatedObjectType";
    private static final String KEY_FILEDATA = "FileData";
    private static final String KEY_EXTRA = "Extra";
    private String m_filename;
    private String m_serverUrl;
    private int m_type;
    private String m_relatedObjectID;
    private String m_relatedObjectType;
    private String m_fileData;
    /**
     * This flag is persisted only inside the Extra column, never as a column of its own.
     */
    private boolean m_isGdprPersonal;

    public String getFilename() {
        return m_filename;
    }

    public void setFilename(String filename) {
        m_filename = filename;
    }

    public String getServerUrl() {
        return m_serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        m_serverUrl = serverUrl;
    }

    public int getType() {
        return m_type;
    }

    public void setType(int type) {
        m_type = type;
    }

    public String getRelatedObjectID() {
        return m_relatedObjectID;
    }

    public void setRelatedObjectID(String relatedObjectID) {
        m_relatedObjectID = relatedObjectID;
    }

    public String getRelatedObjectType() {
        return m_relatedObjectType;
    }

    public void setRelatedObjectType(String relatedObjectType) {
        m_relatedObjectType = relatedObjectType;
    }

    public String getFileData() {
        return m_fileData;
    }

    public void setFileData(String fileData) {
        m_fileData = fileData;
    }

    public boolean isGdprPersonal() {
        return m_isGdprPersonal;
    }

    public void setIsGdprPersonal(boolean value) {
        m_isGdprPersonal = value;
    }

    @Override
    protected void FillContentValues(ContentValues outValues) {
        SetFieldValue(outValues, FileDAE.KEY_FILENAME, m_filename);
        SetFieldValue(outValues, FileDAE.KEY_SERVERURL, m_serverUrl);
        SetFieldValue(outValues, FileDAE.KEY_TYPE, m_type);
        SetFieldValue(outValues, FileDAE.KEY_FK_RELATEDOBJECT, m_relatedObjectID);
        SetFieldValue(outValues, FileDAE.KEY_RELATEDOBJECTTYPE, m_relatedObjectType);
        SetFieldValue(outValues, FileDAE.KEY_FILEDATA, m_fileData);
        SetFieldValue(outValues, FileDAE.KEY_EXTRA, serializeExtra());
    }

    @Override
    protected void BuildEntity(Cursor cursor) {
        m_filename = this.GetFieldValueAsString(cursor, FileDAE.KEY_FILENAME);
        m_serverUrl = this.GetFieldValueAsString(cursor, FileDAE.KEY_SERVERURL);
        m_type = this.GetFieldValueAsInt(cursor, FileDAE.KEY_TYPE);
        m_relatedObjectID = this.GetFieldValueAsString(cursor, FileDAE.KEY_FK_RELATEDOBJECT);
        m_relatedObjectType = this.GetFieldValueAsString(cursor, FileDAE.KEY_RELATEDOBJECTTYPE);
        m_fileData = this.GetFieldValueAsString(cursor, FileDAE.KEY_FILEDATA);
        // This runs last, after the plain columns. Read errors are caught inside deserializeExtra,
        // so they do not stop the entity from being built.
        deserializeExtra(this.GetFieldValueAsString(cursor, FileDAE.KEY_EXTRA));
    }

    // The Extra column stores additional flags as a base64-encoded buffer.
    private String serializeExtra() {
        // The flag is the first and only value written. deserializeExtra reads a boolean as the
        // first value, so any further flag has to be added after it.
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.addBoolean(m_isGdprPersonal);
        return writer.getB64();
    }

    /**
     * If Extra holds no data, the method returns early and m_isGdprPersonal keeps its current
     * value, which is false on a new instance. An IOException from peekBoolean is caught and
     * dropped, which also leaves the flag unchanged instead of failing the load.
     */
    private void deserializeExtra(String extra) {
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(extra);
        if (!reader.hasMoreData()) return;
        try {
            m_isGdprPersonal = reader.peekBoolean();
        } catch (IOException ignored) {
        }
    }

    @Override
    public String getTableName() {
        // Uses the qualified constant, like the rest of the file; the value is the same as the
        // unqualified name.
        return FileDAE.DATABASE_TABLENAME;
    }

    public FileDAE() {
        super();
    }

    public FileDAE(String key) {
        super(key);
    }
}
