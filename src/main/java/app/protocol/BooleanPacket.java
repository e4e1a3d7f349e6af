/*
 * Encodes one Boolean parameter into a single byte and sends it; the command takes no traffic
 * back, so an incoming request or reply is handed to the context's protocolError. Only the shared
 * INSTANCE exists, as the constructor is private.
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
 * Push-to-talk command 13: tells the server whether the user is busy (PushToTalkManager.setReady).
 * One byte, no reply.
 */
public final class BooleanPacket extends ServerConnectionCommandImplementation {
    public static final BooleanPacket INSTANCE = new BooleanPacket();

    private BooleanPacket() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand) {
        // The command's parameter must be a Boolean or null; any other type fails this cast with
        // ClassCastException.
        Boolean value = (Boolean) serverConnectionCommand.getParameters();
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Null counts as false so unboxing cannot throw: Boolean.TRUE writes 1, Boolean.FALSE or
        // null writes 0.
        w.addInt8(value != null && value ? 1 : 0);
        return new ServerConnectionCommandInfo(w.getBuffer(), false);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException {
        // Any reply at all breaks the protocol for this command.
        return serverConnectionContext.protocolError();
    }
}
