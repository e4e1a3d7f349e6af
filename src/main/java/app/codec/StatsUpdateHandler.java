package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ServiceLocator;
import app.util.SyncManager;
import message.CheckInput;
import message.DecodeOutput;
import message.Packet;
import java.io.IOException;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Handles an incoming push that carries one SyncRecord. There is nothing to encode or decode for
 * this code.
 */
public final class StatsUpdateHandler extends AbstractCodec {

    public static final StatsUpdateHandler INSTANCE = new StatsUpdateHandler();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        return null;
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());

        SyncManager.SyncRecord update = new SyncManager.SyncRecord();
        // Field order must match the sender: a short string, a byte, a date, then two doubles for
        // min and max.
        update.name = buf.readShortString();
        update.type = buf.readByte();
        update.updatedAt = buf.readDate();
        update.min = buf.readDouble();
        update.max = buf.readDouble();

        // The record is handed over before the empty acknowledgement is queued, so a failed read
        // sends no reply.
        ServiceLocator.syncManager.setListener(update);
        conn.enqueueWrite(new Packet(in.code, true, null, null));
        return true;
    }
}
