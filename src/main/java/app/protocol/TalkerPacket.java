/*
 * Records the channel's current talker pushed by the server and, when talk ends, keeps the
 * previous talker as a secondary talker until a deadline. It then broadcasts a talker-change
 * action and acknowledges with an empty reply. The state lives on the manager, and currentTalker
 * is overwritten only after the old value has been copied into secondaryTalker.
 */
package app.protocol;

import app.audio.PushToTalkController;
import app.audio.PushToTalkManager;
import app.model3.Item;
import app.util.StringUtils;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;

import java.io.IOException;

/**
 * Push-to-talk command 10. Server request: the channel's talker, or none. The talker who stops
 * stays shown as the last talker for the last-talker delay. Answered with an empty reply.
 */
public final class TalkerPacket extends ServerConnectionCommandImplementation {
    public static final TalkerPacket INSTANCE = new TalkerPacket();

    private TalkerPacket() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand) {
        // Sent by the server only.
        return null;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingRequest.getData());
        Item talker = ProtocolData.readItem(r);
        PushToTalkController controller = (PushToTalkController) serverConnectionContext.getSettingProvider().getTag();
        PushToTalkManager manager = controller.channel;
        // A new talker, or a last-talker delay of zero, clears any lingering previous talker.
        if (talker != null || manager.lastTalkerDelayMillis == 0L) {
            manager.secondaryTalker = null;
            manager.talkerStart = 0L;
        } else {
            // Example: with a 3000 ms delay and a talker stopping at time T, secondaryTalker
            // becomes the old talker and talkerStart T + 3000; with no previous talker,
            // talkerStart stays 0.
            manager.secondaryTalker = manager.currentTalker;
            manager.talkerStart = manager.secondaryTalker != null ? System.currentTimeMillis() + manager.lastTalkerDelayMillis : 0L;
        }
        // Assigned only after the branch above, which reads the old currentTalker.
        manager.currentTalker = talker;
        // Broadcast on every push, even when the talker is unchanged.
        StringUtils.sendAction(manager.context, "PushToTalkManager.PTT_CHANNEL_TALKER_CHANGE", null);
        // The acknowledgement reuses the request's command code with an empty body.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, new byte[0]));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException {
        return serverConnectionContext.protocolError();
    }
}
