package app.codec;

import java.io.ByteArrayOutputStream;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.ServiceLocator;

/**
 * Singleton codec that answers every incoming request with an empty reply. It produces no
 * outgoing body and performs no decoding.
 */
public final class EmptyPayloadCodec extends ServerConnectionCommandImplementation {

    public static final EmptyPayloadCodec instance = new EmptyPayloadCodec();

    private EmptyPayloadCodec() {
        super(false);
    }

    /**
     * Notifies the sync manager, sends an empty reply for the incoming request and returns
     * {@code true}.
     */
    @Override
    protected boolean processRequest(ServerConnectionContext socket, ServerConnectionIncomingRequest item) {
        // supports() has side effects. Every call notifies the sync manager (dispose) and sends one reply,
        // so calling it twice sends two replies.
        ServiceLocator.syncManager.dispose();
        ByteArrayOutputStream buf = new BufferedByteStream();
        // The reply reuses the incoming item id so the peer can match it to its request. The body
        // is always empty.
        socket.addOutgoing(new ServerConnectionOutgoing(item.getCommandCode(), true, buf.toByteArray(), null));
        return true;
    }

    /** Always returns {@code null}; this codec does not produce an outgoing body. */
    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext client, ServerConnectionCommand pendingCall) {
        return null;
    }

    /**
     * No-op: does not read any bytes from the incoming packet.
     */
    @Override
    protected boolean processReply(ServerConnectionContext client, ServerConnectionIncomingReply in) {
        return true;
    }

}
