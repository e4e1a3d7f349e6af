/*
 * Answers an incoming request by starting a sync session and replying with one success byte.
 * processRequest skips a leading short string, reads a long session id into a
 * SyncManager.SessionHandle, and passes the handle to ServiceLocator.syncManager.startSession. The
 * returned token's success flag becomes the reply payload, and the reply is queued on the same
 * connection under the request's command code. This class builds no outgoing request, and its
 * reply handler does nothing but return true.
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
import app.util.SyncManager;
import java.io.IOException;

public final class FlagCodec2 extends ServerConnectionCommandImplementation {
    public static final FlagCodec2 INSTANCE = new FlagCodec2();

    private FlagCodec2() {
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
        SyncManager.SessionHandle handle = new SyncManager.SessionHandle();
        // The leading short string is read and dropped so that the long id is read from the
        // correct offset.
        reader.readShortString();
        handle.id = reader.readLong();
        SyncManager.SyncToken token = ServiceLocator.syncManager.startSession(handle);

        // A null token from startSession is answered as failed instead of failing on token.success.
        if (token == null) {
            token = new SyncManager.SyncToken();
            token.success = false;
        }

        ByteWriter.BufferedByteStream stream = new ByteWriter.BufferedByteStream();
        // The reply is a single byte: 1 when the session started and 0 when it did not, including
        // when no token came back.
        stream.write((token.success ? 1 : 0) & 255);
        byte[] replyBytes = stream.toByteArray();
        short opcode = input.getCommandCode();
        // Reusing the incoming command code pairs this reply with the request it answers.
        ServerConnectionOutgoing reply = new ServerConnectionOutgoing(opcode, true, replyBytes, null);
        connection.addOutgoing(reply);
        return true;
    }
}
