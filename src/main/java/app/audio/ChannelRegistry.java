/*
 * Keeps a name-to-ChannelState map and guards it by synchronizing on the map itself. addChannels
 * creates empty entries, and ChannelCallback.run later fills their member maps. The Context is
 * kept so that ChannelCallback can send its state-change broadcast.
 */
package app.audio;

import app.model3.Item;
import app.util.StringUtils;

import android.content.Context;

import java.util.HashMap;

/**
 * Tracks the push-to-talk channels by name together with their members.
 */
public final class ChannelRegistry {

    public final HashMap<String, ChannelState> channels = new HashMap<>();
    public final Context context;

    public ChannelRegistry(Context context) {
        this.context = context;
    }

    public final void addChannels(Iterable<String> channelNames) {

        if (channelNames != null) {
            synchronized (this.channels) {
                for (String channelName : channelNames) {
                    // Skips empty names and names already present, so existing channels keep their
                    // members across repeated calls.
                    if (!StringUtils.isEmpty(channelName) && !this.channels.containsKey(channelName)) {
                        ChannelState channelState = new ChannelState();
                        channelState.members = new HashMap<>();
                        channelState.name = channelName;
                        this.channels.put(channelName, channelState);
                    }
                }
            }
        }
    }

    public final class ChannelState {
        public HashMap<Integer, MemberInfo> members;
        public String name;
    }

    /**
     * Copies rank, label and code out of an Item. As an inner class it needs an enclosing
     * ChannelRegistry, hence self.new MemberInfo.
     */
    public final class MemberInfo {
        public final int userId;
        public final String displayName;
        public final String status;

        public MemberInfo(Item item) {
            this.userId = item.rank;
            this.displayName = item.label;
            this.status = item.code;
        }
    }
}
