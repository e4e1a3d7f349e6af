/*
 * Applies a server-pushed batch of membership changes to the channel registry held by the
 * push-to-talk controller. It then broadcasts one state-change action and acknowledges with an
 * empty reply. Every entry is parsed in full even when there is no registry, so the reader stays
 * aligned with the next entry. Channels not already in the registry's map are skipped, not
 * created.
 */
package app.protocol;

import app.audio.PushToTalkController;
import app.audio.ChannelRegistry;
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
import java.util.ArrayList;

/**
 * Push-to-talk command 9. Server request: a count, then each change (channel name, leaving
 * members, joining members), applied to the members of the known channels. Answered with an empty
 * reply.
 */
public final class ChannelListPacket extends ServerConnectionCommandImplementation {
    public static final ChannelListPacket INSTANCE = new ChannelListPacket();

    private ChannelListPacket() {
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
        // The setting provider's tag must be the PushToTalkController; any other object fails the
        // cast.
        PushToTalkController controller = (PushToTalkController) serverConnectionContext.getSettingProvider().getTag();
        ChannelRegistry registry = controller.channel.channelRegistry;
        int count = r.pullUInt();
        for (int i = 0; i < count; i++) {
            String name = ProtocolData.readString(r);
            ArrayList<Item> leaving = ProtocolData.readItems(r);
            ArrayList<Item> joining = ProtocolData.readItems(r);
            // Parsing comes before this check, so a missing registry still consumes each entry's
            // bytes.
            if (registry == null)
                continue;
            // Each entry's edits are made while holding the channel map's monitor.
            synchronized (registry.channels) {
                ChannelRegistry.ChannelState state = registry.channels.get(name);
                // A channel name that is not in the map changes nothing.
                if (state != null) {
                    // Members are keyed by user ID (rank) and leaving members are removed first,
                    // so a member listed as both leaving and joining ends up present.
                    for (Item item : leaving) {
                        if (item != null)
                            state.members.remove(item.rank);
                    }
                    for (Item item : joining) {
                        // Null items, which readItems keeps for absent members, are skipped; a
                        // joining member already present is replaced by a new MemberInfo under the
                        // same rank.
                        if (item != null)
                            state.members.put(item.rank, registry.new MemberInfo(item));
                    }
                }
            }
        }
        // One broadcast per batch, even when count is 0 or no channel matched.
        if (registry != null)
            StringUtils.sendAction(registry.context, "PushToTalkManager.PTT_CHANNEL_STATE_CHANGE", null);
        // The acknowledgement reuses the request's command code with an empty body.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, new byte[0]));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException {
        // This code is never answered by the server, so a reply is a protocol error.
        return serverConnectionContext.protocolError();
    }
}
