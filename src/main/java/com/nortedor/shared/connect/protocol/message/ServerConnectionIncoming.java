/*
 * Collects the payload of one received message after its five-byte header has been parsed, and
 * decodes that header's fields. Both subclass factories seed the two counters. appendData adds
 * chunks, and canAcceptData stays true until the current count reaches the expected one. getData
 * returns the bytes, zlib-inflated when the header's compression bit was set.
 */
package com.nortedor.shared.connect.protocol.message;

import com.nortedor.shared.Tools;

public class ServerConnectionIncoming extends ServerInOut {
    private byte[] m_input = new byte[0];
    /**
     * Total message size from the header, header bytes included, which is why the factories start
     * the current count at HEADER_SIZE.
     */
    int m_expectedInputLength = 0;
    int m_currentInputLength = 0;
    private boolean m_isDataCompressed;

    ServerConnectionIncoming(short commandCode, byte[] header){
        super(commandCode);
        m_isDataCompressed = isDataCompressed(header);
    }

    public byte[] getData() {
        return m_isDataCompressed ? Tools.Compression.ZLib.inflate(m_input) : m_input;
    }

    public boolean canAcceptData() {
        return m_expectedInputLength > m_currentInputLength;
    }

    public int getMissingDataLength() {
        return m_expectedInputLength > m_currentInputLength ? m_expectedInputLength - m_currentInputLength : 0;
    }

    public void appendData(byte[] input) {
        m_input = Tools.Buffer.concatBuffers(m_input, input);
        m_currentInputLength += input.length;
    }


    /* --- static members --- */

    static short getHeaderCommandCode(byte[] buffer){
        // The low six bits of byte 0 are the high part and byte 1 is the low part; bit 7 is the
        // reply flag and bit 6 the compression flag.
        return (short)((((short)(buffer[0] & 0x3F)) << 8)
                | (((short) buffer[1] & 0x00FF)));
    }

    static boolean getHeaderIsReply(byte[] buffer){
        return (buffer[0] & 0x80) != 0;
    }

    static int getHeaderDataLength(byte[] buffer){
        // Bytes 2 to 4 form a big-endian 24-bit value; for example 0x00 0x01 0x05 gives 261.
        return (((short)(buffer[2] & 0x00FF) << 8
                | ((short)buffer[3] & 0x00FF)) << 8)
                | (((short)(buffer[4] & 0x00FF)));
    }

    private static boolean isDataCompressed(byte[] buffer) {
        return (buffer[0] & 0x40) != 0;
    }
}
