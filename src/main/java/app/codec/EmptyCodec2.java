/*
 * Answers an incoming request by queuing a reply that carries the request's own command code and
 * an empty body. It has no outgoing payload of its own: getCommandInfo yields null, and replies
 * are accepted unread.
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
 * Codec that acknowledges an incoming message with an empty reply.
 */
public final class EmptyCodec2 extends ServerConnectionCommandImplementation {

    public static final EmptyCodec2 INSTANCE = new EmptyCodec2();

    private EmptyCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        return null;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        // If syncManager is null this call throws NullPointerException, so the reply below is
        // never queued.
        ServiceLocator.syncManager.getClass();
        // Nothing is written to this stream, so the queued reply body is empty.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        // The reply reuses the incoming command code rather than a fixed one, so the same code
        // goes back out.
        conn.addOutgoing(new ServerConnectionOutgoing(chk.getCommandCode(), true, stream.toByteArray(), null));
        return true;
    }
}
