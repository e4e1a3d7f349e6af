/*
 * Handles an incoming request that names a record. It reads one short string, passes it to
 * ServiceLocator.syncManager.deleteRecord, then queues a reply with the same command code and an
 * empty body. It builds no outgoing command of its own and accepts replies unread.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import java.io.IOException;

/**
 * Codec that marks a received name as synced and acknowledges with an empty reply.
 */
public final class FileCodec extends ServerConnectionCommandImplementation {

    public static final FileCodec INSTANCE = new FileCodec();

    private FileCodec() {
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
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) throws IOException {
        byte[] remaining = chk.getData();
        ByteReader r = new ByteReader(remaining);
        // Only the first short string is read; any further bytes in the request are ignored.
        String name = r.readShortString();
        ServiceLocator.syncManager.deleteRecord(name);
        // The reply is built only after deleteRecord returns, so a failure there or in the read
        // above leaves the request unanswered.
        byte[] reply = new ByteWriter.BufferedByteStream().toByteArray();
        conn.addOutgoing(new ServerConnectionOutgoing(chk.getCommandCode(), true, reply, null));
        return true;
    }
}
