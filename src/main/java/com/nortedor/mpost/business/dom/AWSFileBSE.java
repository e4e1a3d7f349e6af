package com.nortedor.mpost.business.dom;

import android.content.Context;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.dataaccess.dom.AWSFileDAE;
import com.nortedor.shared.Tools;

import java.io.File;

/**
 * Uploaded file on Amazon a.k.a. AWSFile
 * Encapsulates the DOM class "AWSFileDAE"
 * It is derived from the "BusinessObject" class.
 *
 */
@SuppressWarnings("unused")
public class AWSFileBSE extends BusinessObject<AWSFileDAE>
{

    //region Public methods

    public String getLocalFilename() { return m_InnerObject.getLocalFilename(); }
    public void setLocalFilename(String value)
    {
        m_InnerObject.setLocalFilename(value);
    }

    public String getAWSFilename() { return m_InnerObject.getAWSFilename(); }
    public void setAWSFilename(String value)
    {
        m_InnerObject.setAWSFilename(value);
    }

    /**
     * Matching is exact and case-sensitive against "video" and "audio". A missing type or any
     * other value gives null.
     */
    public AWSFileType getAWSFileType()
    {
        String value = Tools.Strings.emptyIfNull(m_InnerObject.getType());
        if(value.equals("video"))
            return AWSFileType.video;
        else if(value.equals("audio"))
            return AWSFileType.audio;
        return null;
    }
    /**
     * The type must not be null, because a switch on a null enum throws NullPointerException. Each
     * constant is stored as its own lowercase name.
     */
    private void setAWSFileType(AWSFileType value)
    {
        String v = null;
        switch (value)
        {
            case video:
                v = "video";
                break;
            case audio:
                v = "audio";
                break;
        }
        m_InnerObject.setType(v);
    }

    public boolean isGdprPersonal() { return m_InnerObject.isGdprPersonal(); }
    public void setIsGdprPersonal(boolean value) { m_InnerObject.setIsGdprPersonal(value); }

    /**
     * The stored name is resolved against the work directory. A null or empty name counts as no
     * file.
     */
    public boolean isLocalFileExists(Context context)
    {
        String fileName = getLocalFilename();
        if(!Tools.Strings.isEmpty(fileName))
        {
            File file = new File(FileManager.getWorkDirectory(context), fileName);
            return file.exists();
        }
        return false;
    }

    @Override
    public void Delete()
    {
        // Any failure while removing the local file, such as a null name, is ignored so that
        // super.Delete() always runs.
        try
        {
            File file = new File(FileManager.getWorkDirectory(ApplicationServer.getApplicationContext()), getLocalFilename());
            if(file.exists())
                file.delete();
        }
        catch(Exception e) {}
        super.Delete();
    }

    /**
     * Constructor with a file type and an optional local file
     *
     * @param awsFileType AWSFileType
     * @param file File if available
     */
    public AWSFileBSE(AWSFileType awsFileType, File file)
    {
        super();
        setAWSFileType(awsFileType);
        // Only the bare name is kept. Later lookups resolve it against the work directory, so the
        // file is expected to live there.
        if(file != null)
            setLocalFilename(file.getName());
    }
    /**
     * Constructor with a file type
     *
     * @param type AwsFileType
     */
    public AWSFileBSE(AWSFileType type)
    {
        super();
        setAWSFileType(type);
    }
    /**
     * Constructor that calls the base constructor.
     *
     * @param awsFileD AWSFileDAE
     */
    public AWSFileBSE(AWSFileDAE awsFileD)
    {
        super(awsFileD);
    }
    /**
     * Constructor that calls the base constructor.
     */
    public AWSFileBSE(String value)
    {
        super(value);
    }

    //endregion Public methods

}
