/*
 * Describes a bunch checkout: the bunch ID with its BunchDAE, an event ID, a mission task
 * occurrence ID, an optional picture and a long-loan flag that may be unset. The state is written
 * to a byte buffer or Base64 text in a fixed order and read back in that order, after which the
 * bunch record is loaded from the stored ID.
 */
package com.nortedor.mpost.business.dom;

import android.content.Context;

import com.nortedor.mpost.dataaccess.dom.BunchDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class BunchCheckoutBSE
{

    /**
     * Always a new BunchDAE that is never replaced. It is filled by load only when a non-empty
     * bunch ID is known.
     */
    private final BunchDAE m_bunch;
    private String m_bunchID;
    private String m_bunchEventID;
    private String m_missionTaskOccurrenceID;
    private PictureHolderBSE m_picture;
    /**
     * Nullable so that an unset flag can be told apart from false. isLongLoan reads an unset flag
     * as false, and isLongLoanSet tells the two apart.
     */
    private Boolean m_longLoan;

    public BunchDAE getBunch()
    {
        return m_bunch;
    }

    public String getBunchID()
    {
        return m_bunchID;
    }

    public String getBunchEventID()
    {
        return m_bunchEventID;
    }

    public void setBunchEventID(String bunchEventID)
    {
        m_bunchEventID = bunchEventID;
    }

    public String getMissionTaskOccurrenceID() {
        return m_missionTaskOccurrenceID;
    }

    public void setMissionTaskOccurrenceID(String value) {
        this.m_missionTaskOccurrenceID = value;
    }

    public PictureHolderBSE getPicture() {
        return m_picture;
    }

    public void setPicture(PictureHolderBSE value)
    {
        m_picture = value;
    }

    public boolean isLongLoanSet()
    {
        return m_longLoan != null;
    }

    public boolean isLongLoan()
    {
        return m_longLoan != null ? m_longLoan : false;
    }

    public void setLongLoan(boolean longLoan)
    {
        m_longLoan = longLoan;
    }

    public static BunchCheckoutBSE buildFromBuffer(Context context, byte[] buffer)
    {
        BunchCheckoutBSE result = null;
        Tools.Buffer.Reader bufferReader = new Tools.Buffer.Reader(buffer);
        if(bufferReader.hasMoreData())
        {
            // The null ID keeps the constructor from loading. The bunch is loaded below once the
            // ID has been read.
            result = new BunchCheckoutBSE(context, (String)null);
            try
            {
                result.m_bunchID = bufferReader.pullString();
                result.m_bunchEventID = bufferReader.pullString();
                result.m_missionTaskOccurrenceID = bufferReader.pullString();
                byte[] subBuffer = bufferReader.pullBuffer();
                result.m_picture = PictureHolderBSE.deserialize(subBuffer);
                // Read last because serializeAsBuffer writes the nullable flag after the picture
                // buffer.
                result.m_longLoan = bufferReader.pullNBool();
            }
            catch(IOException ioe) { }
            // Outside the try, so a bunch ID read before a failure still loads its bunch.
            if(!Tools.Strings.isEmpty(result.m_bunchID))
                result.m_bunch.load(context, result.m_bunchID);
        }
        return result;
    }

    public static BunchCheckoutBSE buildFromString(Context context, String base64Data)
    {
        byte[] buffer = !Tools.Strings.isEmpty(base64Data) ? android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT) : null;
        BunchCheckoutBSE result = buildFromBuffer(context, buffer);
        return result;
    }

    /**
     * Field order here must match buildFromBuffer: bunch ID, event ID, occurrence ID, picture
     * buffer, then the nullable long-loan flag.
     */
    public byte[] serializeAsBuffer()
    {
        Tools.Buffer.Writer bufferWriter = new Tools.Buffer.Writer();
        bufferWriter.putString(m_bunchID);
        bufferWriter.putString(m_bunchEventID);
        bufferWriter.putString(m_missionTaskOccurrenceID);
        byte[] subBuffer = m_picture != null ? m_picture.serialize() : null;
        bufferWriter.putBuffer(subBuffer);
        bufferWriter.putNBool(m_longLoan);
        return bufferWriter.getBuffer();
    }

    public String serializeAsString()
    {
        byte[] buffer = serializeAsBuffer();
        return (buffer != null && buffer.length > 0) ? android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT) : null;
    }

    /**
     * Loads the bunch straight away when the ID is non-empty, so the context must be usable in
     * that case. An empty or null ID leaves the BunchDAE unloaded.
     */
    public BunchCheckoutBSE(Context context, String bunchID)
    {
        m_bunchID = bunchID;
        m_bunch = new BunchDAE();
        if(!Tools.Strings.isEmpty(m_bunchID))
            m_bunch.load(context, m_bunchID);
    }

}
