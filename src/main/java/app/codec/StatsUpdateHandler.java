/*
 * Decodes an incoming request into a SyncManager.SyncRecord and hands it to the shared sync
 * manager before acknowledging. getCommandInfo returns null and processReply ignores replies, so
 * only processRequest has an effect.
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
import app.util.ServiceLocator;
import app.util.SyncManager;
import java.io.IOException;

public final class StatsUpdateHandler extends ServerConnectionCommandImplementation {

    public static final StatsUpdateHandler INSTANCE = new StatsUpdateHandler();

    private StatsUpdateHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        return null;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());

        SyncManager.SyncRecord update = new SyncManager.SyncRecord();
        // Field order must match the sender: a short string, a byte, a date, then two doubles for
        // latitude and longitude.
        update.userId = buf.readShortString();
        update.type = buf.readByte();
        // The time comes from readDate rather than the readInt-plus-StringUtils.toDate pair that
        // the other handlers use, so its encoding follows ByteReader.readDate.
        update.time = buf.readDate();
        update.latitude = buf.readDouble();
        update.longitude = buf.readDouble();

        // The record is passed to setListener before the acknowledgement is queued, so a failure
        // there sends no reply.
        ServiceLocator.syncManager.setListener(update);
        // The acknowledgement reuses the command code and passes null as the payload, where
        // ResetHandler and ClearCacheHandler pass an empty array.
        conn.addOutgoing(new ServerConnectionOutgoing(in.getCommandCode(), true, null, null));
        return true;
    }
}
