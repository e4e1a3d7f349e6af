/*
 * Base for incoming and outgoing messages, holding the command code and the fixed five-byte header
 * size they share.
 */
package com.nortedor.shared.connect.protocol.message;

public class ServerInOut {
    private short m_commandCode;

    public short getCommandCode() {
        return m_commandCode;
    }

    ServerInOut(short commandCode) {
        m_commandCode = commandCode;
    }

    public static final int HEADER_SIZE = 5;
}
