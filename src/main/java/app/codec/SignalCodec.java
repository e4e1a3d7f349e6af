package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import java.io.ByteArrayOutputStream;
import message.CheckInput;
import message.DecodeOutput;
import message.Packet;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Only handle does any work. It has no request body and no decoded result.
 */
public final class SignalCodec extends AbstractCodec {
    public static final SignalCodec INSTANCE = new SignalCodec();

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) {
        return null;
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) {}

    @Override
    public boolean handle(Connection connection, CheckInput input) {
        // The sync manager is notified before the empty reply is queued under the incoming opcode.
        ServiceLocator.syncManager.notifyFinished();
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        Packet reply = new Packet(input.opcode, true, stream.toByteArray(), null);
        connection.enqueueWrite(reply);
        return true;
    }
}
