/*
 * Holds an inspection tag as four public strings and converts them to and from a binary buffer.
 * Fields are written in a fixed order that buildFromBuffer reads back. ElementId is read only if
 * bytes remain, so a buffer holding just the first three strings still parses, with ElementId set
 * to null.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;

public class CampaignElementInspectionTagBSO {
    public String Id;
    public String ManualInspectionJustification;
    public String AnomalyComment;
    public String ElementId;

    //==============
    //SERIALIZATION
    //==============
    //BINARY SERIALIZATION
    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.putString(Id);
        writer.putString(ManualInspectionJustification);
        writer.putString(AnomalyComment);
        writer.putString(ElementId);
        return writer.getBuffer();
    }

    //BINARY DESERIALIZATION
    public static CampaignElementInspectionTagBSO buildFromBuffer(byte[] buffer) throws IOException {
        CampaignElementInspectionTagBSO itag = null;
        // A null or empty buffer returns null.
        if (buffer != null && buffer.length > 0) {
            final Tools.Buffer.Reader reader = new Tools.Buffer.Reader(buffer);
            if (reader.hasMoreData()) {
                // Built with both constructor values null; every field is then overwritten from
                // the buffer.
                itag = new CampaignElementInspectionTagBSO(null, null);
                itag.Id = reader.pullString();
                itag.ManualInspectionJustification = reader.pullString();
                itag.AnomalyComment = reader.pullString();
                itag.ElementId = reader.hasMoreData() ? reader.pullString() : null;
            }
        }
        return itag;
    }

    //=========
    //LIFECYCLE
    //=========
    public CampaignElementInspectionTagBSO(String id, String elementId) {
        Id = id;
        ElementId = elementId;
    }
}
