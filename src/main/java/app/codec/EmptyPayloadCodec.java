package app.codec;

import java.io.ByteArrayOutputStream;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.SyncManager;
import messages.CheckInput;
import messages.DecodeOutput;
import messages.Reply;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Singleton codec that answers every incoming request with an empty reply. It produces no
 * outgoing body and performs no decoding.
 */
public final class EmptyPayloadCodec extends AbstractCodec {

    public static final EmptyPayloadCodec instance = new EmptyPayloadCodec();

    /**
     * Notifies the sync manager, sends an empty reply for the incoming request and returns
     * {@code true}.
     */
    @Override
    public boolean supports(Connection socket, CheckInput item) {
        // supports() has side effects. Every call notifies the sync manager and sends one reply,
        // so calling it twice sends two replies.
        SyncManager.instance.notifyRequestReceived();
        ByteArrayOutputStream buf = new BufferedByteStream();
        // The reply reuses the incoming item id so the peer can match it to its request. The body
        // is always empty.
        socket.send(new Reply(item.id, true, buf.toByteArray(), null));
        return true;
    }

    /** Always returns {@code null}; this codec does not produce an outgoing body. */
    @Override
    public LoggingInterceptor encode(Connection client, PendingCall obj) {
        return null;
    }

    /**
     * No-op: does not read any bytes from the incoming packet.
     */
    @Override
    public void decode(Connection client, DecodeOutput in) {
    }

}
