/*
 * Answers an incoming request by stopping synchronization and sending back an empty reply.
 * stopSync on ServiceLocator.syncManager runs before the reply is queued under the request's
 * command code. This class builds no outgoing request, and its reply handler only returns true.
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

public final class FlushCodec extends ServerConnectionCommandImplementation {
    public static final FlushCodec INSTANCE = new FlushCodec();

    private FlushCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        return null;
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        // Sync is stopped before the acknowledgement is queued, so the reply is sent only after
        // stopSync has returned.
        ServiceLocator.syncManager.stopSync();
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        // The empty payload tells the sender only that the request was handled, and the echoed
        // command code matches it to that request.
        ServerConnectionOutgoing reply = new ServerConnectionOutgoing(input.getCommandCode(), true, stream.toByteArray(), null);
        connection.addOutgoing(reply);
        return true;
    }
}
