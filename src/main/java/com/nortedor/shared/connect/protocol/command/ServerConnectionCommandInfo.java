/*
 * Pairs the bytes a handler produces for sending with whether the sent command should wait for a
 * reply.
 */
package com.nortedor.shared.connect.protocol.command;

public class ServerConnectionCommandInfo
{
    private byte[] m_data;

    private boolean m_expectReply;

    public byte[] getData() {
        return m_data;
    }

    public boolean getExpectReply() { return m_expectReply; }

    public ServerConnectionCommandInfo(final byte[] data, final boolean expectReply)
    {
        m_data = data;
        m_expectReply = expectReply;
    }
}
