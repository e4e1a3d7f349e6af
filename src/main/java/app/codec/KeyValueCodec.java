/*
 * Encodes a Stamp as its long timestamp followed by its int count. Incoming requests and replies
 * are accepted without reading their data, and processReply sets no result on the command.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;

public final class KeyValueCodec extends ServerConnectionCommandImplementation {
    public static final KeyValueCodec INSTANCE = new KeyValueCodec();

    private KeyValueCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // The parameter must be a non-null Stamp. Otherwise the cast throws ClassCastException or
        // the field read throws NullPointerException. Swapping the two writes would change the
        // byte layout the peer reads.
        Stamp stamp = (Stamp) call.getParameters();
        ByteWriter w = new ByteWriter();
        w.writeLong(stamp.timestamp);
        w.writeInt(stamp.count);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) {
        return true;
    }
}
