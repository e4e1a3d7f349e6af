/*
 * Sends a NamedCount3 as its key in short-string form followed by its count as an int, and stores
 * the reply's leading boolean as the command result. Incoming requests are acknowledged without
 * being read.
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

public final class NamedCountCodec2 extends ServerConnectionCommandImplementation {
    public static final NamedCountCodec2 INSTANCE = new NamedCountCodec2();

    private NamedCountCodec2() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        NamedCount3 namedCount3 = ((NamedCount3) pendingCall.getParameters());
        // The key goes first; swapping these two writes changes the byte layout the other end
        // parses.
        byteWriter.writeShortString(namedCount3.key);
        byteWriter.writeInt(namedCount3.count);
        return new ServerConnectionCommandInfo(byteWriter.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        // The reply's first boolean becomes Boolean.TRUE or Boolean.FALSE, and the rest of the
        // reply is not read.
        decodeOutput.getConnectionCommand().setResult(new ByteArrayUtils.ByteReader(decodeOutput.getData()).readBoolean() ? Boolean.TRUE : Boolean.FALSE);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
