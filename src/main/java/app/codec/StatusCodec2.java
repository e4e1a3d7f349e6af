/*
 * Encodes a DataStore.Draft into a request body: fixed leading values, the draft's label, key and
 * remote URL, a null string, then its extraFlag and uploaded flags as one byte each. Replies and
 * incoming requests are accepted unread.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;

/**
 * Codec that sends a draft with its published and pinned flags.
 */
public final class StatusCodec2 extends ServerConnectionCommandImplementation {

    public static final StatusCodec2 INSTANCE = new StatusCodec2();

    private StatusCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand token) {
        ByteWriter w = new ByteWriter();
        DataStore.Draft e = (DataStore.Draft) token.getParameters();
        // These three leading values are the same for every draft: a null short string, an int 0
        // and a short 0.
        w.writeShortString(null);
        w.writeInt(0);
        w.writeShort(0);
        w.writeString(e.label);
        w.writeString(e.key);
        w.writeString(e.remoteUrl);
        // A null string sits between remoteUrl and the flags, whatever the draft holds.
        w.writeString(null);
        w.writeByte(e.extraFlag ? 1 : 0);
        w.writeByte(e.uploaded ? 1 : 0);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest chk) {
        return true;
    }
}
