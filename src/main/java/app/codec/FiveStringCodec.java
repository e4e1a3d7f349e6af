/*
 * Sends the five strings of a FiveStrings object as var strings and stores the reply's boolean as
 * the command result. The wire order is first, second, third, fourth, fifth. This differs from the
 * declaration order in FiveStrings, so the order must not be derived from field order. Incoming
 * requests are accepted without action.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import java.io.IOException;

public final class FiveStringCodec extends ServerConnectionCommandImplementation {
    public static final FiveStringCodec INSTANCE = new FiveStringCodec();

    private FiveStringCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        // Only the cast checks that the parameter is a FiveStrings.
        FiveStrings fiveStrings = ((FiveStrings) pendingCall.getParameters());
        // Each field goes through writeVarString. Reordering these writes changes the bytes the
        // other end parses.
        byteWriter.writeVarString(fiveStrings.first);
        byteWriter.writeVarString(fiveStrings.second);
        byteWriter.writeVarString(fiveStrings.third);
        byteWriter.writeVarString(fiveStrings.fourth);
        byteWriter.writeVarString(fiveStrings.fifth);
        return new ServerConnectionCommandInfo(byteWriter.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        // The reply's first boolean maps to Boolean.TRUE or Boolean.FALSE; nothing else in the
        // reply is read.
        decodeOutput.getConnectionCommand().setResult(new ByteArrayUtils.ByteReader(decodeOutput.getData()).readBoolean() ? Boolean.TRUE : Boolean.FALSE);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
