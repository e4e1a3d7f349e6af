package app.protocol;

import app.audio.PushToTalkController;
import app.audio.PushToTalkManager;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;

import java.io.IOException;

/**
 * Push-to-talk command 0 (identify), queued right after the secure session. Request: the
 * client ID, access key, display name, user ID and channel of the session. Reply: the keep-alive
 * delay in seconds, then the service data of PacketData; the controller takes it and counts as
 * identified.
 */
public final class StatusPacket extends ServerConnectionCommandImplementation {
    public static final StatusPacket INSTANCE = new StatusPacket();

    private StatusPacket() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand) {
        PushToTalkController controller = (PushToTalkController) serverConnectionContext.getSettingProvider().getTag();
        PushToTalkManager manager = controller.channel;
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        ProtocolData.writeString(w, manager.user);
        ProtocolData.writeString(w, manager.token);
        ProtocolData.writeString(w, manager.host);
        ProtocolData.writeString(w, manager.key);
        ProtocolData.writeString(w, manager.currentChannel);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        int keepAliveDelay = r.pullInt();
        PacketData data = ProtocolData.readPacketData(r);
        serverConnectionContext.setKeepAliveDelay(keepAliveDelay);
        serverConnectionContext.setNextKeepAlive(keepAliveDelay > 0 ? System.currentTimeMillis() + keepAliveDelay * 1000L : 0);

        // The ID, port and key must be in place before setEnabled opens the sockets and starts
        // the heartbeat, which copies them.
        PushToTalkController controller = (PushToTalkController) serverConnectionContext.getSettingProvider().getTag();
        controller.ready = data.valid;
        controller.currentChannel = data.sequence;
        controller.nextChannel = data.timeout;
        controller.key = data.payload;
        controller.channel.toggleState = data.info;
        controller.setEnabled(serverConnectionContext.getAndroidContext(), true);
        return true;
    }
}
