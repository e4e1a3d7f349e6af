/*
 * Holds a trip job task's description, built from a manager item or a byte buffer and written back
 * as a buffer containing only that string.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;

public class TripJobTaskBSE {

    private String m_description;
    public String getDescription() { return m_description; }
    public void setDescription(String description) { m_description = description; }

    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.putString(m_description);
        return writer.getBuffer();
    }

    public static TripJobTaskBSE buildFromBuffer(byte[] source) {
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(source);
        TripJobTaskBSE tripJobTask = null;
        // An empty buffer returns null. If reading the string throws IOException, the error is
        // swallowed and an object with a null description is returned.
        if (reader.hasMoreData()) {
            tripJobTask = new TripJobTaskBSE();
            try {
                tripJobTask.m_description = reader.pullString();
            } catch (IOException e) {
                // NOP
            }
        }
        return tripJobTask;
    }


    /**
     * Private, so outside code builds instances from a manager item or through buildFromBuffer.
     */
    private TripJobTaskBSE() {}
    public TripJobTaskBSE(IMobileGuardManager.TripJobTaskMGE item) {
        // A null item gives an object with a null description.
        if (item != null) {
            m_description = item.Description;
        }
    }



}
