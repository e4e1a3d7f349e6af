/*
 * Recognises and builds trackers for incoming requests, mirroring the reply path. The reply bit
 * must be clear and the command code must be known to the protocol, otherwise the result is null.
 * No pending command is matched, so any known code is accepted.
 */
package com.nortedor.shared.connect.protocol.message;

import com.nortedor.shared.connect.protocol.ServerConnectionProtocol;

public class ServerConnectionIncomingRequest extends ServerConnectionIncoming {
    private ServerConnectionIncomingRequest(short commandCode, byte[] buffer) {
        super(commandCode, buffer);
    }


    /* --- static members --- */

    public static boolean isRequestBuffer(byte[] buffer) {
        // A null or short buffer counts as not a request instead of throwing.
        if(buffer != null && buffer.length >= HEADER_SIZE)
            return !ServerConnectionIncoming.getHeaderIsReply(buffer);

        return false;
    }

    public static ServerConnectionIncomingRequest getRequest(ServerConnectionProtocol protocol, byte[] buffer) {
        if(buffer != null && buffer.length >= HEADER_SIZE) {
            if(ServerConnectionIncoming.getHeaderIsReply(buffer))
                return null;

            short commandCode = ServerConnectionIncoming.getHeaderCommandCode(buffer);

            if(!protocol.isKnownCommandImplementation(commandCode))
                return null;

            ServerConnectionIncomingRequest result = new ServerConnectionIncomingRequest(commandCode, buffer);
            result.m_expectedInputLength = ServerConnectionIncoming.getHeaderDataLength(buffer);
            result.m_currentInputLength = HEADER_SIZE;
            return result;
        }

        return null;
    }
}
