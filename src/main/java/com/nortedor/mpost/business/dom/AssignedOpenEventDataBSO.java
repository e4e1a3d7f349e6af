/*
 * Holds a list of custom field values and converts it to and from Base64 text. serialize builds an
 * inner buffer holding a count followed by one sub-buffer per value, wraps it in an outer buffer
 * and encodes that. deserialize reads the outer buffer back and rebuilds the list, leaving it null
 * when nothing can be read.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssignedOpenEventDataBSO {


    private List<CustomFieldValueBSO> m_customFieldValues;

    public List<CustomFieldValueBSO> getCustomFieldValues()
    {
        return m_customFieldValues;
    }
    public void setCustomFieldValues(List<CustomFieldValueBSO> value)
    {
        m_customFieldValues = value;
    }


    /**
     * Returns null when the writer produces no bytes, so callers must accept a null text as well
     * as an encoded one.
     */
    public String serialize() {
        Tools.Buffer.Writer bufferWriter = new Tools.Buffer.Writer();
        bufferWriter.putBuffer(serializeCustomFieldValues());

        byte[] buffer = bufferWriter.getBuffer();
        return (buffer != null && buffer.length > 0) ? android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT) : null;
    }

    /**
     * Always returns an instance; a read failure is swallowed and leaves the custom field values
     * null rather than partly filled, because the field is assigned only after the whole list has
     * been read.
     */
    public static AssignedOpenEventDataBSO deserialize(String base64Data) {
        AssignedOpenEventDataBSO instance = new AssignedOpenEventDataBSO();
        Tools.Buffer.Reader bufferReader = new Tools.Buffer.Reader(base64Data);
        if (bufferReader.hasMoreData()) {
            try {
                byte[] buffer = bufferReader.pullBuffer();
                instance.m_customFieldValues = deserializeCustomFieldValues(buffer);
            } catch (Exception ignored) {
            }
        }
        return instance;
    }

    /**
     * Yields null for a null or empty list. For two values the layout is the count 2, then the
     * buffer from each value's own serialize, in list order.
     */
    private byte[] serializeCustomFieldValues()
    {
        byte[] buffer = null;

        if (m_customFieldValues != null && !m_customFieldValues.isEmpty()) {
            Tools.Buffer.Writer bufferWriter = new Tools.Buffer.Writer();
            bufferWriter.putUInt(m_customFieldValues.size());
            for (CustomFieldValueBSO customFieldValueBSO : m_customFieldValues) {
                byte[] customFieldValBuffer = customFieldValueBSO.serialize();
                bufferWriter.putBuffer(customFieldValBuffer);
            }

            buffer = bufferWriter.getBuffer();
        }

        return buffer;
    }

    /**
     * Reads in the order serializeCustomFieldValues wrote. Entries whose deserialize returns null
     * are skipped, so the list can be shorter than the stored count.
     */
    private static List<CustomFieldValueBSO> deserializeCustomFieldValues(byte[] buffer) throws IOException {
        List<CustomFieldValueBSO> result = null;
        Tools.Buffer.Reader bufferReader = new Tools.Buffer.Reader(buffer);
        if (bufferReader.hasMoreData())
        {
            result = new ArrayList<>();
            int count = bufferReader.pullUInt();
            for (int i = 0; i < count; i++)
            {
                byte[] serializedCustomFieldValue = bufferReader.pullBuffer();
                CustomFieldValueBSO customFieldValue = CustomFieldValueBSO.deserialize(serializedCustomFieldValue);
               if (customFieldValue != null)
                    result.add(customFieldValue);
            }
        }
        return result;
    }


}
