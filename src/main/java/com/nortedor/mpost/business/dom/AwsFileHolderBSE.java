/*
 * Wraps an optional AWSFileBSE and persists only its string ID, as a single string in a byte
 * buffer or its Base64 text. Rebuilding creates the file object from that ID through the
 * AWSFileBSE string constructor.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;

public class AwsFileHolderBSE
{

    private AWSFileBSE m_awsFile;

    public AWSFileBSE getAwsFile()
    {
        return m_awsFile;
    }

    public void setAwsFile(AWSFileBSE value)
    {
        m_awsFile = value;
    }

    /**
     * Returns null when the reader has no data. An empty ID or a failed read yields a holder whose
     * file is null.
     */
    public static AwsFileHolderBSE buildFromBuffer(byte[] buffer)
    {
        AwsFileHolderBSE result = null;
        Tools.Buffer.Reader bufferReader = new Tools.Buffer.Reader(buffer);
        if(bufferReader.hasMoreData())
        {
            result = new AwsFileHolderBSE();
            try
            {
                String awsFileID = bufferReader.pullString();
                if(!Tools.Strings.isEmpty(awsFileID))
                    result.m_awsFile = new AWSFileBSE(awsFileID);
            }
            catch(IOException ioe) { }
        }
        return result;
    }

    public static AwsFileHolderBSE buildFromString(String base64Data)
    {
        byte[] buffer = !Tools.Strings.isEmpty(base64Data) ? android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT) : null;
        AwsFileHolderBSE result = buildFromBuffer(buffer);
        return result;
    }

    public byte[] serializeAsBuffer()
    {
        Tools.Buffer.Writer bufferWriter = new Tools.Buffer.Writer();
        // Without a file, null is written in place of the ID.
        String awsFileID = m_awsFile != null ? m_awsFile.getStringID() : null;
        bufferWriter.putString(awsFileID);
        return bufferWriter.getBuffer();
    }

    /**
     * Returns null instead of empty Base64 text when no bytes are produced.
     */
    public String serializeAsString()
    {
        byte[] buffer = serializeAsBuffer();
        return (buffer != null && buffer.length > 0) ? android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT) : null;
    }

}
