/*
 * Builds a reply tracker from a received header only when three checks pass: it is a reply, the
 * protocol knows its command, and it matches the command passed in. Any other header, or a null or
 * short buffer, gives null. The returned object keeps that command so the caller can pair the
 * finished payload with it.
 */
package com.nortedor.shared.connect.protocol.message;

import com.nortedor.shared.connect.protocol.ServerConnectionProtocol;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;

public class ServerConnectionIncomingReply extends ServerConnectionIncoming {
    private ServerConnectionCommand m_connectionCommand;

    public ServerConnectionCommand getConnectionCommand() {
        return m_connectionCommand;
    }


    /* --- static members --- */

    public static ServerConnectionIncomingReply getReply(ServerConnectionProtocol protocol,
                                                         byte[] buffer, ServerConnectionCommand connectionCommand) {
        if(buffer != null && buffer.length >= HEADER_SIZE) {
            if(!ServerConnectionIncoming.getHeaderIsReply(buffer))
                return null;

            short commandCode = ServerConnectionIncoming.getHeaderCommandCode(buffer);

            if(!protocol.isKnownCommandImplementation(commandCode))
                return null;

            if(commandCode != connectionCommand.getCommandCode())
                return null;

            ServerConnectionIncomingReply result = new ServerConnectionIncomingReply(connectionCommand, buffer);
            result.m_expectedInputLength = ServerConnectionIncoming.getHeaderDataLength(buffer);
            // Starts at HEADER_SIZE because the length field counts the header itself, while only
            // later payload chunks are appended.
            result.m_currentInputLength = HEADER_SIZE;
            return result;
        }

        return null;
    }


    /* --- constructors --- */

    private ServerConnectionIncomingReply(ServerConnectionCommand connectionCommand, byte[] buffer) {
        super(connectionCommand.getCommandCode(), buffer);
        m_connectionCommand = connectionCommand;
    }
}
