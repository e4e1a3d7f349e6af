package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.SyncManager;
import java.io.IOException;
import message.CheckInput;
import message.DecodeOutput;
import message.Packet;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Starts a sync session and replies with one byte, 1 if the token is valid and 0 otherwise.
 */
public final class FlagCodec2 extends AbstractCodec {
    public static final FlagCodec2 INSTANCE = new FlagCodec2();

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) {
        return null;
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) {}

    @Override
    public boolean handle(Connection connection, CheckInput input) throws IOException {
        byte[] payload = input.payload();
        ByteReader reader = new ByteReader(payload);
        SyncManager.SessionHandle handle = new SyncManager.SessionHandle();
        // The leading short string is read only so the session id that follows is read from the
        // right position.
        reader.readShortString();
        handle.sessionId = reader.readLong();
        SyncManager.SyncToken token = ServiceLocator.syncManager.startSession(handle);

        // A null token from startSession is answered as invalid instead of failing on token.valid.
        if (token == null) {
            token = new SyncManager.SyncToken();
            token.valid = false;
        }

        ByteWriter.BufferedByteStream stream = new ByteWriter.BufferedByteStream();
        stream.write((token.valid ? 1 : 0) & 255);
        byte[] replyBytes = stream.toByteArray();
        short opcode = input.opcode;
        Packet reply = new Packet(opcode, true, replyBytes, null);
        connection.enqueueWrite(reply);
        return true;
    }
}
