/*
 * Sends a fixed request and turns the reply into a Boolean result. getCommandInfo builds the same
 * payload on every call and ignores the command's parameters. processReply reads the answer back
 * and stores it on the originating command, and processRequest does nothing with incoming
 * requests.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import java.io.IOException;

public final class BooleanFlagHandler extends ServerConnectionCommandImplementation {

    public static final BooleanFlagHandler INSTANCE = new BooleanFlagHandler();

    private BooleanFlagHandler() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand pc) {
        // The payload is a null short string, the int 0 and a second null short string, in that
        // order; how null is encoded is left to ByteWriter.
        ByteWriter out = new ByteWriter();
        out.writeShortString(null);
        out.writeInt(0);
        out.writeShortString(null);
        return new ServerConnectionCommandInfo(out.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply in) throws IOException {
        final ByteReader buf = new ByteReader(in.getData());

        // Only the first value of the reply is read, and any bytes after the boolean are not
        // examined.
        boolean enabled = buf.readBoolean();

        in.getConnectionCommand().setResult(enabled ? Boolean.TRUE : Boolean.FALSE);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest in) {
        return true;
    }
}
