/*
 * Client-sent channel-switch command. getCommandInfo serializes the SessionInfo parameters.
 * processReply decodes the server's answer into a PacketData set as the command's result, leaving
 * its use to the caller. Incoming requests with this code are protocol errors.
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
 * Push-to-talk command 12 (switch channel). Request: the SessionInfo. Reply: the channel's
 * PacketData, which StateUpdateTask applies.
 */
public final class SettingsPacket extends ServerConnectionCommandImplementation {
    public static final SettingsPacket INSTANCE = new SettingsPacket();

    private SettingsPacket() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand) {
        // The parameters must be a non-null SessionInfo; null would fail at the first field
        // access.
        SessionInfo info = (SessionInfo) serverConnectionCommand.getParameters();
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Layout: a present flag plus the channel name (a null name is one 0 byte), then the
        // number as an int, then ready as one byte, 1 or 0.
        ProtocolData.writeString(w, info.channel);
        w.putInt(info.number);
        w.addInt8(info.ready ? 1 : 0);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // readPacketData reads the whole body: the valid flag, the ID, the port, the optional key
        // and the two property flags.
        serverConnectionIncomingReply.getConnectionCommand().setResult(ProtocolData.readPacketData(r));
        return true;
    }
}
