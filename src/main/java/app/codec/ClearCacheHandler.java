package app.codec;

import protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.ServiceLocator;
import message.CheckInput;
import message.DecodeOutput;
import message.Packet;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Runs checkQueue for an incoming request, then answers under the same code with an empty body.
 */
public final class ClearCacheHandler extends AbstractCodec {

    public static final ClearCacheHandler INSTANCE = new ClearCacheHandler();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        return null;
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        // This runs before the reply is queued, so the reply is sent only if it returns normally.
        ServiceLocator.syncManager.checkQueue();
        Packet out = new Packet(in.code, true, new BufferedByteStream().toByteArray(), null);
        conn.enqueueWrite(out);
        return true;
    }
}
