/*
 * Handles an incoming request by calling ServiceLocator.syncManager.flushAll and then queuing a
 * reply that reuses the request's command code with an empty body. It sends no command of its own,
 * since getCommandInfo yields null, and it accepts replies unread.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import java.io.ByteArrayOutputStream;

/**
 * Codec that flushes pending sync work and acknowledges with an empty reply.
 */
public final class ResetCodec3 extends ServerConnectionCommandImplementation {

    public static final ResetCodec3 INSTANCE = new ResetCodec3();

    private ResetCodec3() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        // No payload is built for outgoing use; only the request path does any work.
        return null;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        // flushAll runs before the reply is queued; if it throws, no reply is sent.
        ServiceLocator.syncManager.flushAll();
        // Nothing is written to this stream, so the reply body is empty.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        // The reply carries the incoming command code back rather than a fixed code.
        conn.addOutgoing(new ServerConnectionOutgoing(chk.getCommandCode(), true, stream.toByteArray(), null));
        return true;
    }
}
