/*
 * Handles this command only in the incoming direction. Each incoming request refreshes the sync
 * manager and is answered with an empty outgoing reply under the same command code. The outgoing
 * side builds no command info, and replies are accepted without being read.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import app.util.ByteArrayUtils;
import app.util.ServiceLocator;

public final class NullCodec extends ServerConnectionCommandImplementation {
    public static final NullCodec INSTANCE = new NullCodec();

    private NullCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // No request payload is built; every pending call gets null.
        return null;
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) {
        // The reply's data is not read, and no result is set on the command.
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        // The sync manager is refreshed on every incoming check, before the reply is queued.
        ServiceLocator.syncManager.refresh();
        // reply with an empty payload
        connection.addOutgoing(new ServerConnectionOutgoing(checkInput.getCommandCode(), true, new ByteArrayUtils.ByteWriter.BufferedByteStream().toByteArray(), null));
        // The queued reply reuses checkInput's command code, which pairs it with the request it
        // answers; true is returned once it is queued.
        return true;
    }
}
