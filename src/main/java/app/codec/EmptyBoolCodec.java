/*
 * Sends the same fixed payload whatever the request holds, and turns the reply's boolean into
 * Boolean.TRUE or Boolean.FALSE. The parameter must be an EmptyBoolRequest; only the cast checks
 * this, and its contents are never read. Incoming requests are accepted without action.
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

public final class EmptyBoolCodec extends ServerConnectionCommandImplementation {
    public static final EmptyBoolCodec INSTANCE = new EmptyBoolCodec();

    private EmptyBoolCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
        ((EmptyBoolRequest) pendingCall.getParameters()).getClass();
        // The payload is always a null short string followed by an int zero, so every call sends
        // identical bytes.
        byteWriter.writeShortString(null);
        byteWriter.writeInt(0);
        return new ServerConnectionCommandInfo(byteWriter.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply decodeOutput) throws IOException {
        // Only the first boolean of the reply is read; any bytes after it are ignored.
        decodeOutput.getConnectionCommand().setResult(new ByteArrayUtils.ByteReader(decodeOutput.getData()).readBoolean() ? Boolean.TRUE : Boolean.FALSE);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest checkInput) {
        return true;
    }
}
