/*
 * Sends an empty request and decodes an optional long from the reply, setting it as the command's
 * result.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import java.io.IOException;

public final class NullableLongCodec extends ServerConnectionCommandImplementation {
    public static final NullableLongCodec INSTANCE = new NullableLongCodec();

    private NullableLongCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        BufferedByteStream stream = new BufferedByteStream();
        // Nothing is written, so the request payload is a zero-length array.
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        // a leading flag tells whether a value follows
        Long value = null;
        // When the flag is false, no long is read and the result is null rather than 0.
        if (reader.readBoolean()) {
            // The long is boxed into the Long result, and any value, including 0 and negatives, is
            // kept as read.
            value = reader.readLong();
        }

        // Callers must handle a null result as well as a number.
        output.getConnectionCommand().setResult(value);
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
