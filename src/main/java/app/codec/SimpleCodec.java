/*
 * Sends a DatedName as a short-string name followed by its date as an int, and ignores the reply.
 * No result is set, and incoming requests are accepted without action.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

public final class SimpleCodec extends ServerConnectionCommandImplementation {
    public static final SimpleCodec INSTANCE = new SimpleCodec();

    private SimpleCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // Only the cast checks that the parameter is a DatedName.
        DatedName datedName = ((DatedName) pendingCall.getParameters());
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        byteWriter.writeShortString(datedName.name);
        // StringUtils.fromDate converts the date into the int written to the wire.
        byteWriter.writeInt(StringUtils.fromDate(datedName.date));
        return new ServerConnectionCommandInfo(byteWriter.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) {
        // setResult is never called, so the command has no result after this returns.
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
