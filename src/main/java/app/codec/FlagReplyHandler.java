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
import app.util.SyncEvent;
import app.util.SyncToken;
import java.io.IOException;

/**
 * Answers a sync event inside check; encode returns null and decode does nothing.
 */
public final class FlagReplyHandler extends ServerConnectionCommandImplementation {
    public static final FlagReplyHandler INSTANCE = new FlagReplyHandler();

    private FlagReplyHandler() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        return null;
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) {
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) throws IOException {
        byte[] payload = input.getData();
        ByteReader r = new ByteReader(payload);
        SyncEvent event = new SyncEvent();
        // Fields are read in the fixed order source, kind, an ignored string, then offset.
        event.source = r.readVarString();
        event.kind = r.readVarString();
        // this field is read but not used
        r.readVarString();
        // The ignored string must still be consumed, or offset would be read from the wrong
        // position.
        event.offset = r.readVarInt();
        // A null from scheduleTrack is answered as not granted.
        SyncToken token = ServiceLocator.syncManager.scheduleTrack(event);
        if (token == null) {
            token = new SyncToken();
            token.granted = false;
            token.count = 0;
        }
        ByteWriter.BufferedByteStream w = new ByteWriter.BufferedByteStream();
        // The reply is one byte, 1 when granted and 0 otherwise; the count is not sent.
        w.write(token.granted ? 1 : 0);
        byte[] bytes = w.toByteArray();
        short id = input.getCommandCode();
        // The reply reuses the request's packet id so it matches this event.
        connection.addOutgoing(new ServerConnectionOutgoing(id, true, bytes, null));
        return true;
    }
}
