package app.codec;

import app.message.CheckInput;
import app.message.DecodeOutput;
import app.message.Packet;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils;
import app.util.ServiceLocator;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Nothing is sent or decoded. Incoming checks are answered directly in handle.
 */
public final class NullCodec extends AbstractCodec<Void, Void> {
    public static final NullCodec INSTANCE = new NullCodec();

    @Override // app.protocol.AbstractCodec
    public final LoggingInterceptor encode(Connection connection, PendingCall<Void, Void> pendingCall) {
        return null;
    }

    @Override // app.protocol.AbstractCodec
    public final void decode(Connection connection, DecodeOutput decodeOutput) {
    }

    @Override // app.protocol.AbstractCodec
    public final boolean handle(Connection connection, CheckInput checkInput) {
        // The sync manager is touched on every incoming check, before the reply is queued.
        ServiceLocator.syncManager.touch();
        // reply with an empty payload
        connection.enqueueWrite(new Packet(checkInput.id, true, new ByteArrayUtils.ByteWriter.BufferedByteStream().toByteArray(), null));
        return true;
    }
}
