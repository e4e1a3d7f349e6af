/*
 * Encodes a SessionInfo3 passed as the command's parameters into a request body: its name, time,
 * active flag and count, in that order. Replies and incoming requests are accepted without being
 * read.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;

/**
 * Codec that sends session information.
 */
public final class ConfigCodec6 extends ServerConnectionCommandImplementation {

    public static final ConfigCodec6 INSTANCE = new ConfigCodec6();

    private ConfigCodec6() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        Object v = token.getParameters();
        // The cast throws ClassCastException if the command was built with any other parameter
        // type, so callers must pass a SessionInfo3.
        SessionInfo3 session = (SessionInfo3) v;
        ByteWriter w = new ByteWriter();
        w.writeShortString(session.name);
        w.writeLong(session.time);
        w.writeByte(session.active ? 1 : 0);
        // The count is narrowed to int before writing, so a value outside int range is not sent as
        // it stands.
        w.writeInt((int) session.count);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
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
