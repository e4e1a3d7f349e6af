/*
 * Client-sent command with an empty payload whose reply carries one flag byte. processReply turns
 * that byte into a Boolean result on the pending command. Any incoming request with this code is
 * treated as a protocol error. One shared INSTANCE serves every use, as the class holds no state.
 */
package app.protocol;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;

import java.io.IOException;

/**
 * Push-to-talk command 3 (want to talk): no data; the reply is whether the channel lock is granted.
 */
public final class BooleanReplyPacket extends ServerConnectionCommandImplementation {
    public static final BooleanReplyPacket INSTANCE = new BooleanReplyPacket();

    private BooleanReplyPacket() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand) {
        // Empty payload; the second argument is true here and false in NoopPacket, whose command
        // gets no reply.
        return new ServerConnectionCommandInfo(new byte[0], true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException {
        // The server does not send this code as a request, so one arriving goes to protocolError,
        // whose return value is passed back.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // Only the first byte is read: any nonzero value, such as 1, becomes true, and 0 becomes
        // false.
        serverConnectionIncomingReply.getConnectionCommand().setResult(r.peekInt8() != 0);
        return true;
    }
}
