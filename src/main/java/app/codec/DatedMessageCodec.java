/*
 * Encodes a DatedMessage as an outgoing request and ignores any reply. The wire order is sender as
 * a short string, then the send time turned into an int by StringUtils.dateToInt, then the text as
 * a var string. This differs from the field order in DatedMessage.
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

public final class DatedMessageCodec extends ServerConnectionCommandImplementation {
    public static final DatedMessageCodec INSTANCE = new DatedMessageCodec();

    private DatedMessageCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // Parameters must be a DatedMessage; anything else fails this cast.
        DatedMessage msg = (DatedMessage) pendingCall.getParameters();
        ByteWriter w = new ByteWriter();
        w.writeShortString(msg.sender);
        w.writeInt(StringUtils.dateToInt(msg.sentAt));
        w.writeVarString(msg.text);
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) {
        // Nothing is decoded from the reply, and no result is set on the command.
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
