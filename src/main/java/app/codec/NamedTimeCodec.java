/*
 * Sends a NamedDate as its title, a short string, followed by its date written with writeDate.
 * processReply and processRequest both return true without reading anything.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;

public final class NamedTimeCodec extends ServerConnectionCommandImplementation {

    public static final NamedTimeCodec INSTANCE = new NamedTimeCodec();

    private NamedTimeCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        ByteWriter w = new ByteWriter();
        // The parameters must be a NamedDate, or the cast throws ClassCastException.
        NamedDate nd = (NamedDate) call.getParameters();
        w.writeShortString(nd.title);
        // The date follows the title, so the receiver must read them in this order.
        w.writeDate(nd.date);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    /**
     * Nothing is read from the reply and call.getResult() is not set here.
     */
    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
}
