/*
 * Handles an incoming request that carries the server's time and stores how far it is from the
 * local clock. processRequest skips a leading int, reads the server time as a variable-length
 * long, and subtracts the local time from it. The difference is saved in preferences under
 * SERVER_TIME_DELTA. This class sends no reply and builds no request.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ServiceLocator;
import app.util.StringUtils;
import java.io.IOException;

public final class ServerTimeDeltaCodec extends ServerConnectionCommandImplementation {
    public static final ServerTimeDeltaCodec INSTANCE = new ServerTimeDeltaCodec();

    private ServerTimeDeltaCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        return null;
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) throws IOException {
        ByteReader reader = new ByteReader(input.getData());
        // A leading four-byte int is consumed and ignored so that the time value is read from the
        // correct position.
        reader.readInt();
        long serverTime = reader.readVarLong();
        // Example: a server time of 1000 and a local time of 400 give a delta of 600. A positive
        // delta means the server is ahead, and a negative one means it is behind.
        long delta = serverTime - StringUtils.currentDate().getTime();
        // Each request overwrites the value stored earlier under the same key.
        ServiceLocator.preferences.putLongValue(delta, connection.getAndroidContext(), "SERVER_TIME_DELTA");
        // Unlike the sync handlers, this one queues no outgoing reply.
        return true;
    }
}
