/*
 * Answers an incoming request that names a session: the session is removed from the sync manager
 * and the reply is a single byte. processRequest reads one string key, passes it to removeSession,
 * and then queues a reply with the value 1 under the request's command code. This class builds no
 * outgoing request, and its reply handler only returns true.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import java.io.IOException;

public final class StringAckCodec extends ServerConnectionCommandImplementation {
    public static final StringAckCodec INSTANCE = new StringAckCodec();

    private StringAckCodec() {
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
        byte[] payload = input.getData();
        ByteReader reader = new ByteReader(payload);
        // The whole payload is taken as a single string, the key of the session to remove.
        String sessionKey = reader.readString();
        ServiceLocator.syncManager.removeSession(sessionKey);
        ByteWriter.BufferedByteStream stream = new ByteWriter.BufferedByteStream();
        // The reply byte is always 1, because no result from removeSession is checked.
        stream.write(1 & 255);
        byte[] replyBytes = stream.toByteArray();
        short opcode = input.getCommandCode();
        // The reply uses the incoming command code, which ties it to the request.
        ServerConnectionOutgoing reply = new ServerConnectionOutgoing(opcode, true, replyBytes, null);
        connection.addOutgoing(reply);
        return true;
    }
}
