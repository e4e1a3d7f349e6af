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
import app.util.SyncManager.SyncEvent;
import app.util.SyncManager.SyncToken;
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
        // Fields are read in the fixed order channel id, channel name, an ignored string, then mode.
        event.channelId = r.readVarString();
        event.channelName = r.readVarString();
        // this field is read but not used
        r.readVarString();
        // The ignored string must still be consumed, or mode would be read from the wrong
        // position.
        event.mode = r.readVarInt();
        // A null from scheduleTrack is answered as not granted.
        SyncToken token = ServiceLocator.syncManager.scheduleTrack(event);
        if (token == null) {
            token = new SyncToken();
            token.success = false;
            token.status = 0;
        }
        ByteWriter.BufferedByteStream w = new ByteWriter.BufferedByteStream();
        // The reply is one byte, 1 on success and 0 otherwise; the status is not sent.
        w.write(token.success ? 1 : 0);
        byte[] bytes = w.toByteArray();
        short id = input.getCommandCode();
        // The reply reuses the request's packet id so it matches this event.
        connection.addOutgoing(new ServerConnectionOutgoing(id, true, bytes, null));
        return true;
    }
}
