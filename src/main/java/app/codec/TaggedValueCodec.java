/*
 * Sends a username, a token and a date, and acts on nothing. processReply sets no result, and
 * processRequest only returns true. The request body is written in this order: the username as a
 * short string, the token as a var-string, then the date converted to a 32-bit int.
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

public final class TaggedValueCodec extends ServerConnectionCommandImplementation {
    public static final TaggedValueCodec INSTANCE = new TaggedValueCodec();

    private TaggedValueCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        // The parameters must be a TokenInfo, or the cast throws ClassCastException.
        TokenInfo param = (TokenInfo) call.getParameters();
        ByteWriter writer = new ByteWriter();
        writer.writeShortString(param.username);
        writer.writeVarString(param.token);
        // StringUtils.dateToInt turns the date in hc into the 32-bit value written here.
        writer.writeInt(StringUtils.dateToInt(param.hc));
        return new ServerConnectionCommandInfo(writer.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply output) {
        // The reply is accepted, but the command gets no result from this method.
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }
}
