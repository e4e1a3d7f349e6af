/*
 * Wraps a single date and converts it to and from a binary buffer. buildFromBuffer returns null
 * for an empty buffer. If reading the date fails, the object is still returned with a null date.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class CheckpointTimerBSE {
    private Date m_waitingServerTime;
    //============
    //PROPERTIES
    //============
    public Date getWaitingServerTime() {
        return m_waitingServerTime;
    }

    //============
    //SERIALIZATION
    //============
    public static CheckpointTimerBSE buildFromBuffer(byte[] buffer) {
        CheckpointTimerBSE ctimer = null;
        final Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);
        if (reader.hasMoreData()) {
            ctimer = new CheckpointTimerBSE();
            try {
                // An IOException is swallowed, so a malformed buffer gives a timer whose date is
                // null.
                ctimer.m_waitingServerTime = reader.pullDate();
            } catch (IOException exc) {
                //NOP
            }
        }
        return ctimer;
    }

    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.putDate(m_waitingServerTime);
        return writer.getBuffer();
    }

    //============
    //LIFECYCLE
    //============
    private CheckpointTimerBSE() {
        super();
    }

    public  CheckpointTimerBSE(Date waitingServerTime) {
        super();
        m_waitingServerTime = waitingServerTime;
    }
}
