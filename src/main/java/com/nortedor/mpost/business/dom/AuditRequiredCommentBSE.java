/*
 * Carries an audit comment with an optional picture and moves them to and from a byte buffer or
 * its Base64 text. The comment string is written first and the picture's own serialized buffer
 * second, and both build methods read in that same order.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;

public class AuditRequiredCommentBSE
{

    private String m_comment;
    private PictureHolderBSE m_picture;

    public String getComment()
    {
        return m_comment;
    }

    public void setComment(String comment)
    {
        m_comment = comment;
    }

    public PictureHolderBSE getPicture()
    {
        return m_picture;
    }

    public void setPicture(PictureHolderBSE picture)
    {
        m_picture = picture;
    }

    /**
     * Returns null when the reader has no data. If a read fails midway, the partly filled object
     * is still returned, for example with the comment set and the picture left null.
     */
    public static AuditRequiredCommentBSE buildFromBuffer(byte[] buffer)
    {
        AuditRequiredCommentBSE result = null;
        Tools.Buffer.Reader bufferReader = new Tools.Buffer.Reader(buffer);
        if(bufferReader.hasMoreData())
        {
            result = new AuditRequiredCommentBSE();
            try
            {
                result.m_comment = bufferReader.pullString();
                byte[] subBuffer = bufferReader.pullBuffer();
                result.m_picture = PictureHolderBSE.deserialize(subBuffer);
            }
            catch(IOException ioe) { }
        }
        return result;
    }

    /**
     * A null or empty text skips Base64 decoding and passes a null buffer on to buildFromBuffer.
     */
    public static AuditRequiredCommentBSE buildFromString(String base64Data)
    {
        byte[] buffer = !Tools.Strings.isEmpty(base64Data) ? android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT) : null;
        AuditRequiredCommentBSE result = buildFromBuffer(buffer);
        return result;
    }

    public byte[] serializeAsBuffer()
    {
        Tools.Buffer.Writer bufferWriter = new Tools.Buffer.Writer();
        bufferWriter.putString(m_comment);
        // With no picture, putBuffer is still called with null, so the picture slot always follows
        // the comment.
        byte[] subBuffer = m_picture != null ? m_picture.serialize() : null;
        bufferWriter.putBuffer(subBuffer);
        return bufferWriter.getBuffer();
    }

    /**
     * Returns null instead of an empty Base64 text when serialization yields no bytes.
     */
    public String serializeAsString()
    {
        byte[] buffer = serializeAsBuffer();
        return (buffer != null && buffer.length > 0) ? android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT) : null;
    }

}
