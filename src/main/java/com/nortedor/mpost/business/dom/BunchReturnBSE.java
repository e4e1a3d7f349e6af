/*
 * Describes a bunch return: the bunch and its BunchDAE, the outgoing bunch event, a mission task
 * occurrence ID, the taker, an outgoing comment and a lost flag that may be unset. It is written
 * to a byte buffer or Base64 text in a fixed order and read back in that order. Only IDs are
 * stored for the bunch and the event, and their records are loaded from those IDs after reading.
 */
package com.nortedor.mpost.business.dom;

import android.content.Context;

import com.nortedor.mpost.dataaccess.dom.BunchDAE;
import com.nortedor.mpost.dataaccess.dom.BunchEventDAE;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class BunchReturnBSE
{

    private final BunchDAE m_bunch;
    private String m_bunchID;
    /**
     * Never null: the constructor puts a new BunchEventDAE in place of a null argument, so
     * serializeAsBuffer and buildFromBuffer use it without a check.
     */
    private final BunchEventDAE m_outBunchEvent;
    private String m_missionTaskOccurrenceID;
    private BunchTakerBSE m_taker;
    private String m_outComment;
    /**
     * Nullable so an unset lost flag differs from false. isLost treats unset as false, and
     * isLostSet tells the two apart.
     */
    private Boolean m_lost;

    public BunchDAE getBunch()
    {
        return m_bunch;
    }

    public String getBunchID()
    {
        return m_bunchID;
    }

    public BunchEventDAE getOutBunchEvent()
    {
        return m_outBunchEvent;
    }

    public String getOutBunchEventID()
    {
        return m_outBunchEvent != null ? m_outBunchEvent.getId() : null;
    }

    public String getMissionTaskOccurrenceID()
    {
        return m_missionTaskOccurrenceID;
    }

    public void setMissionTaskOccurrenceID(String value)
    {
        this.m_missionTaskOccurrenceID = value;
    }

    public BunchTakerBSE getTaker() {
        return m_taker;
    }

    public void setTaker(BunchTakerBSE value)
    {
        m_taker = value;
    }

    public String getOutComment()
    {
        return m_outComment;
    }

    public void setOutComment(String outComment)
    {
        m_outComment = outComment;
    }

    public boolean isLostSet()
    {
        return m_lost != null;
    }

    public boolean isLost()
    {
        return m_lost != null ? m_lost : false;
    }

    public void setLost(boolean lost)
    {
        m_lost = lost;
    }

    public static BunchReturnBSE buildFromBuffer(Context context, byte[] buffer)
    {
        BunchReturnBSE result = null;
        Tools.Buffer.Reader bufferReader = new Tools.Buffer.Reader(buffer);
        if(bufferReader.hasMoreData())
        {
            // Passing nulls skips the bunch load in the constructor and gives an empty
            // BunchEventDAE, which the stored event ID is loaded into below.
            result = new BunchReturnBSE(context, (String)null, (BunchEventDAE)null, (BunchTakerBSE)null);
            // Kept in a local because the final event field cannot be reassigned. The ID is
            // instead loaded into the existing object after reading.
            String outBunchEventID = null;
            try
            {
                result.m_bunchID = bufferReader.pullString();
                outBunchEventID = bufferReader.pullString();
                result.m_missionTaskOccurrenceID = bufferReader.pullString();
                byte[] subBuffer = bufferReader.pullBuffer();
                // The taker is decoded from its own sub-buffer by BunchTakerBSE.buildFromBuffer.
                result.m_taker = BunchTakerBSE.buildFromBuffer(subBuffer);
                result.m_outComment = bufferReader.pullString();
                result.m_lost = bufferReader.pullNBool();
            }
            catch(IOException ioe) { }
            // Both loads run after the try, so IDs read before a failed pull are still loaded.
            if(!Tools.Strings.isEmpty(result.m_bunchID))
            {
                result.m_bunch.load(context, result.m_bunchID);
            }
            if(!Tools.Strings.isEmpty(outBunchEventID))
            {
                result.m_outBunchEvent.load(context, outBunchEventID);
            }
        }
        return result;
    }

    public static BunchReturnBSE buildFromString(Context context, String base64Data)
    {
        byte[] buffer = !Tools.Strings.isEmpty(base64Data) ? android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT) : null;
        BunchReturnBSE result = buildFromBuffer(context, buffer);
        return result;
    }

    /**
     * Write order must match buildFromBuffer: bunch ID, event ID, occurrence ID, taker buffer,
     * comment, then the nullable lost flag.
     */
    public byte[] serializeAsBuffer()
    {
        Tools.Buffer.Writer bufferWriter = new Tools.Buffer.Writer();
        bufferWriter.putString(m_bunchID);
        bufferWriter.putString(m_outBunchEvent.getId());
        bufferWriter.putString(m_missionTaskOccurrenceID);
        byte[] subBuffer = m_taker != null ? m_taker.serializeAsBuffer() : null;
        bufferWriter.putBuffer(subBuffer);
        bufferWriter.putString(m_outComment);
        bufferWriter.putNBool(m_lost);
        return bufferWriter.getBuffer();
    }

    public String serializeAsString()
    {
        byte[] buffer = serializeAsBuffer();
        return (buffer != null && buffer.length > 0) ? android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT) : null;
    }

    /**
     * The bunch is loaded at once when bunchID is non-empty. The given event object is used as is
     * and is not loaded here.
     */
    public BunchReturnBSE(Context context, String bunchID, BunchEventDAE outBunchEvent, BunchTakerBSE taker)
    {
        m_bunchID = bunchID;
        m_bunch = new BunchDAE();
        m_outBunchEvent = outBunchEvent != null ? outBunchEvent : new BunchEventDAE();
        if(!Tools.Strings.isEmpty(m_bunchID))
            m_bunch.load(context, m_bunchID);
        m_taker = taker;
    }

}
