/*
 * Sends a string as a two-byte big-endian length followed by its UTF-8 bytes; replies and incoming
 * requests are accepted unread.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import java.io.IOException;

/**
 * Codec that sends a string with a two-byte big-endian length prefix.
 */
public final class StringCodec4 extends ServerConnectionCommandImplementation {

    public static final StringCodec4 INSTANCE = new StringCodec4();

    private StringCodec4() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        // A parameter of any other type than String throws ClassCastException here.
        String value = (String) token.getParameters();
        byte[] raw = StringUtils.toUtf8Bytes(value);
        int len = raw.length;
        // The length must fit in two bytes, so text over 65535 UTF-8 bytes is cut to its first
        // 65535 bytes.
        if (len > 0xFFFF) len = 0xFFFF;
        byte[] header = new byte[2];
        // The high byte comes first: a 300-byte string gives header bytes 1 and 44, since 1 × 256
        // + 44 = 300.
        header[0] = (byte) ((len >> 8) & 0xFF);
        header[1] = (byte) (len & 0xFF);
        buf.write(header, 0, header.length);
        // Writing only len bytes keeps the body in step with the header when the string was cut.
        buf.write(raw, 0, len);
        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
