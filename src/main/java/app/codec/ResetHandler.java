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
 * Calls closeAll for an incoming request, then replies under the same code with an empty body.
 */
public final class ResetHandler extends AbstractCodec {

    public static final ResetHandler INSTANCE = new ResetHandler();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall pc) {
        return null;
    }

    @Override
    public void decode(Connection conn, DecodeOutput in) {
    }

    @Override
    public boolean handle(Connection conn, CheckInput in) {
        // This runs before the reply is queued, so a throw here sends no reply.
        ServiceLocator.syncManager.closeAll();
        Packet out = new Packet(in.code, true, new BufferedByteStream().toByteArray(), null);
        conn.enqueueWrite(out);
        return true;
    }
}
