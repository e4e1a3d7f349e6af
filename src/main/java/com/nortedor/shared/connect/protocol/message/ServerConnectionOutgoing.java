/*
 * Serialises one message to send as a single buffer: a five-byte header followed by the optional
 * payload. The header layout matches what ServerConnectionIncoming reads. The optional command
 * lets a caller pair a sent request with its later reply. The shorter constructors default to no
 * command, no payload and a request.
 */
package com.nortedor.shared.connect.protocol.message;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;

public class ServerConnectionOutgoing extends ServerInOut {
    private byte[] m_output = null;
    private ServerConnectionCommand m_command = null;

    public byte[] getOutputBuffer() {
        return m_output;
    }
    public ServerConnectionCommand getCommand() {
        return m_command;
    }


    /* --- static members --- */

    private static byte[] buildHeader(short commandCode, boolean isReply, int dataLength) {
        byte[] header = new byte[HEADER_SIZE];

        // Replies set bit 15, the reply flag; requests mask the code to 14 bits, clearing both
        // flag bits.
        int composite = isReply ? (commandCode | 0x8000) : (commandCode & 0x3FFF);
        // The length field counts the header too, so a 10-byte payload writes 15.
        int lengthWithHeader = dataLength + HEADER_SIZE;

        header[1] = (byte)(composite & 0x00FF);
        header[0] = (byte)((short)(composite >> 8) & 0x00FF);

        // Only the low 24 bits are written, big-endian across bytes 2 to 4.
        header[4] = (byte)(lengthWithHeader & 0x000000FF);
        header[3] = (byte)((lengthWithHeader & 0x00FFFFFF) >> 8 & 0x000000FF);
        header[2] = (byte)((lengthWithHeader & 0x00FFFFFF) >> 16 & 0x000000FF);

        return header;
    }


    /* --- constructors --- */

    public ServerConnectionOutgoing(short commandCode, boolean isReply, byte[] data, ServerConnectionCommand command) {
        super(commandCode);

        // A null payload gives length 0 and a header-only message.
        m_output = buildHeader(commandCode, isReply, data != null ? data.length : 0);
        m_output = Tools.Buffer.concatBuffers(m_output, data);

        m_command = command;
    }

    public ServerConnectionOutgoing(short commandCode, boolean isReply, byte[] data) {
        this(commandCode, isReply, data, null);
    }

    public ServerConnectionOutgoing(short commandCode, boolean isReply) {
        this(commandCode, isReply, null);
    }

    public ServerConnectionOutgoing(short commandCode) {
        this(commandCode, false);
    }
}
