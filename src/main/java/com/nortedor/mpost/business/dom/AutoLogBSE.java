/*
 * Holds automatic login data, made up of a login, a password hash and a tag ID, and converts it to
 * and from a byte buffer or Base64 text. Values are set only through the constructor and are
 * written and read as three strings in that order.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;

public class AutoLogBSE
{

    private String m_login;
    private String m_passwordHash;
    private String m_tagID;

    public String getLogin()
    {
        return m_login;
    }

    public String getPasswordHash()
    {
        return m_passwordHash;
    }

    public String getTagID()
    {
        return m_tagID;
    }

    /**
     * Java evaluates constructor arguments left to right, so the three pulls follow the write
     * order. If any pull fails, no object is built and null is returned.
     */
    public static AutoLogBSE buildFromBuffer(byte[] buffer)
    {
        AutoLogBSE result = null;
        Tools.Buffer.Reader bufferReader = new Tools.Buffer.Reader(buffer);
        if(bufferReader.hasMoreData())
        {
            try
            {
                result = new AutoLogBSE(
                        bufferReader.pullString(),
                        bufferReader.pullString(),
                        bufferReader.pullString()
                );
            }
            catch(IOException ioe) { }
        }
        return result;
    }

    /**
     * Null or empty text is not decoded; a null buffer is handed to buildFromBuffer instead.
     */
    public static AutoLogBSE buildFromString(String base64Data)
    {
        byte[] buffer = !Tools.Strings.isEmpty(base64Data) ? android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT) : null;
        AutoLogBSE result = buildFromBuffer(buffer);
        return result;
    }

    public byte[] serializeAsBuffer()
    {
        Tools.Buffer.Writer bufferWriter = new Tools.Buffer.Writer();
        bufferWriter.putString(m_login);
        bufferWriter.putString(m_passwordHash);
        bufferWriter.putString(m_tagID);
        return bufferWriter.getBuffer();
    }

    /**
     * Returns null when serialization produces no bytes.
     */
    public String serializeAsString()
    {
        byte[] buffer = serializeAsBuffer();
        return (buffer != null && buffer.length > 0) ? android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT) : null;
    }

    public AutoLogBSE(String login, String passwordHash, String tagID)
    {
        m_login = login;
        m_passwordHash = passwordHash;
        m_tagID = tagID;
    }

}
