/*
 * Sends a titled entry as its title and author, both short strings, followed by its creation date
 * as an int, and reads no reply data.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

public final class RecordCodec4 extends ServerConnectionCommandImplementation {
    public static final RecordCodec4 INSTANCE = new RecordCodec4();

    private RecordCodec4() {
        super(false);
    }
    @Override protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
    /**
     * The reply payload is ignored, and no command result is set here.
     */
    @Override protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) {
        return true;
    }
    @Override protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand p) {
        ByteWriter w = new ByteWriter();
        // The parameters must be a TitledEntry, and its three fields are written in this fixed
        // order.
        TitledEntry st = (TitledEntry) p.getParameters();
        w.writeShortString(st.title);
        w.writeShortString(st.author);
        w.writeInt(StringUtils.dateToInt(st.created));
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }
}
