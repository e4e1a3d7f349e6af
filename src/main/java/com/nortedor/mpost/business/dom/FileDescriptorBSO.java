/*
 * Holds a file's type code, one of local database, server or AWS, plus a string reference, and
 * converts itself to and from a byte buffer. serializeAsBuffer writes the type as an int, followed
 * by a nested buffer holding the type-specific value. buildFromBuffer reads both back in the same
 * order and hands the nested buffer to deserializeTypedValueBuffer. All three known types carry
 * the same single reference string.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.Tools;

import java.io.IOException;

/**
 * Value object describing file type and location depending on their type
 */
public class FileDescriptorBSO {

    public static final int TYPE_LOCAL_DB = 1;
    public static final int TYPE_SERVER = 2;
    public static final int TYPE_AWS = 3;

    // Data type and reference
    private int m_type;
    private String m_reference;

    public int getType() {
        return m_type;
    }

    public String getReference() {
        return m_reference;
    }

    /* **** **** **** **** **** **** **** **** */

    public static FileDescriptorBSO buildFromBuffer(byte[] data) {
        // An empty buffer gives null rather than a descriptor. A read error is swallowed, leaving
        // a descriptor with whatever type was read and a null reference.
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);

        FileDescriptorBSO pair = null;
        if (reader.hasMoreData()) {
            pair = new FileDescriptorBSO(0, null);
            try {
                pair.m_type = reader.pullInt();
                pair.deserializeTypedValueBuffer(reader.pullBuffer());
            }
            catch(IOException ioEx){}
        }

        return pair;
    }

    private void deserializeTypedValueBuffer(byte[] data) throws IOException {
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);

        if (reader.hasMoreData()) {
            // Unknown type codes read nothing, so the reference stays null; this mirrors
            // getTypedValueBuffer, which writes nothing for them.
            switch (m_type) {
                case FileDescriptorBSO.TYPE_LOCAL_DB:
                case FileDescriptorBSO.TYPE_SERVER:
                case FileDescriptorBSO.TYPE_AWS:
                    m_reference = reader.pullString();
                    break;
            }
        }
    }

    /* **** **** **** **** **** **** **** **** */

    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.putInt(m_type);
        writer.putBuffer(getTypedValueBuffer());

        return writer.getBuffer();
    }

    private byte[] getTypedValueBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        // For a type outside 1 to 3 the nested buffer is written empty, so a round trip keeps the
        // type but drops the reference.
        switch (m_type) {
            case FileDescriptorBSO.TYPE_LOCAL_DB:
            case FileDescriptorBSO.TYPE_SERVER:
            case FileDescriptorBSO.TYPE_AWS:
                writer.putString(m_reference);
                break;
        }
        return writer.getBuffer();
    }

    /* **** **** **** **** **** **** **** **** */

    public FileDescriptorBSO(int type, String reference) {
        super();
        m_type = type;
        m_reference = reference;
    }

}
