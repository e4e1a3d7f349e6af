package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import java.io.IOException;
import message.CheckInput;
import message.DecodeOutput;
import message.Packet;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Removes the named session and acknowledges it with the single byte 1.
 */
public final class StringAckCodec extends AbstractCodec {
    public static final StringAckCodec INSTANCE = new StringAckCodec();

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
        String sessionKey = reader.readString();
        // The session is removed before the acknowledgement is queued, so the reply always follows
        // the removal.
        ServiceLocator.sessionStore.removeSession(sessionKey);
        ByteWriter.BufferedByteStream stream = new ByteWriter.BufferedByteStream();
        stream.write(1 & 255);
        byte[] replyBytes = stream.toByteArray();
        short opcode = input.opcode;
        // The reply reuses the request's opcode.
        Packet reply = new Packet(opcode, true, replyBytes, null);
        connection.enqueueWrite(reply);
        return true;
    }
}
