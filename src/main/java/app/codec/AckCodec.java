/*
 * Answers an incoming request by calling ServiceLocator.syncManager.refresh and then queuing a
 * reply with no payload on the same connection. It builds no request bytes of its own, since
 * getCommandInfo returns null, and processReply accepts a reply without reading it or setting a
 * result. The shared INSTANCE is the only object of this class, because the constructor is
 * private.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.ServiceLocator;
import java.io.ByteArrayOutputStream;

public final class AckCodec extends ServerConnectionCommandImplementation {
    public static final AckCodec INSTANCE = new AckCodec();

    private AckCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        return null;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        // The refresh runs before the reply is queued.
        ServiceLocator.syncManager.refresh();
        // answer with an empty packet for the same id
        ByteArrayOutputStream echo = new BufferedByteStream();
        // echo is never written, so toByteArray gives a zero-length array, and the command code is
        // taken from the incoming request rather than chosen here.
        ServerConnectionOutgoing pkt = new ServerConnectionOutgoing(input.getCommandCode(), true, echo.toByteArray(), null);
        conn.addOutgoing(pkt);
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) {
        return true;
    }
}
