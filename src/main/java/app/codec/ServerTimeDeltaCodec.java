package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ServiceLocator;
import app.util.StringUtils;
import java.io.IOException;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Stores the offset between server time and local time. No reply is sent.
 */
public final class ServerTimeDeltaCodec extends AbstractCodec {
    public static final ServerTimeDeltaCodec INSTANCE = new ServerTimeDeltaCodec();

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) {
        return null;
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) {}

    @Override
    public boolean handle(Connection connection, CheckInput input) throws IOException {
        ByteReader reader = new ByteReader(input.payload());
        // The leading int is skipped so the time value that follows is read from the right
        // position.
        reader.readInt();
        long serverTime = reader.readVarLong();
        // A positive delta means the server is ahead: server 1,000,500 and local 1,000,000 give
        // 500.
        long delta = serverTime - StringUtils.currentDate().getTime();
        ServiceLocator.preferences.putValue(delta, connection.context, "SERVER_TIME_DELTA");
        return true;
    }
}
