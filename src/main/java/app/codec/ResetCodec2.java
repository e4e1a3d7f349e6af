/*
 * Answers a request sent by the server and has no outgoing form of its own: getCommandInfo returns
 * null and replies are ignored. When the request arrives, processRequest resets the sync manager's
 * queue. It then queues an empty acknowledgment under the same command code.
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

public final class ResetCodec2 extends ServerConnectionCommandImplementation {
    public static final ResetCodec2 INSTANCE = new ResetCodec2();

    private ResetCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        return null;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply output) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        // The queue is reset before the acknowledgment is queued. If resetQueue throws, no
        // acknowledgment is sent.
        ServiceLocator.syncManager.resetQueue();
        BufferedByteStream writer = new BufferedByteStream();
        // The reply reuses the incoming command code and carries an empty payload.
        conn.addOutgoing(new ServerConnectionOutgoing(input.getCommandCode(), true, writer.toByteArray(), null));
        return true;
    }
}
