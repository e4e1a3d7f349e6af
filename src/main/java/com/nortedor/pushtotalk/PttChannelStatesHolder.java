/*
 * Keeps, for each followed channel ID, the set of users currently in that channel, and rebuilds it
 * from full snapshots or from incremental join and leave changes. Updates reach only channels
 * first registered through followChannels; data for any other channel ID is ignored. Every read
 * and write locks the internal map, and readers get fresh PTE copies instead of live state. After
 * each snapshot or change batch, a PTT_CHANNEL_STATE_CHANGE broadcast is sent so that listeners
 * can re-read with getChannelStates.
 */
package com.nortedor.pushtotalk;

import android.content.Context;

import com.nortedor.pushtotalk.dom.PttChannelChangePTE;
import com.nortedor.pushtotalk.dom.PttChannelPTE;
import com.nortedor.pushtotalk.dom.PttUserPTE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PttChannelStatesHolder {

    /**
     * Keyed by channel ID. This map is also the lock that guards all state, including each
     * channel's user map.
     */
    private final Map<String, PttChannelState> m_channelStates = new HashMap<>();
    private Context m_context;

    PttChannelStatesHolder(Context context) {
        m_context = context;
    }

    public Map<String, PttChannelPTE> getChannelStates()
    {
        // The copies are built under the lock, so callers can iterate the result without locking.
        // With no followed channels the map is empty.
        Map<String, PttChannelPTE> copy = new HashMap<>();

        synchronized(m_channelStates) {

            for (PttChannelState state : m_channelStates.values()) {

                Collection<PttUserPTE> usersCopy = new ArrayList<>();

                for (PttChannelUser user : state.Users.values()) {
                    usersCopy.add(new PttUserPTE(user.PttUserID, user.DisplayName, user.GuardtekUserID));
                }

                PttChannelPTE c = new PttChannelPTE(state.ChannelID, usersCopy);

                copy.put(c.ChannelID, c);
            }
        }

        return copy;
    }

    public void followChannels(Iterable<String> channelIDs) {

        if(channelIDs == null) {
            return;
        }

        synchronized(m_channelStates) {

            for (String channelID : channelIDs) {

                // IDs rejected by Tools.Strings.isEmpty are skipped. A channel that is already
                // followed keeps its current users instead of being reset.
                if (Tools.Strings.isEmpty(channelID) || m_channelStates.containsKey(channelID)) {
                    continue;
                }

                m_channelStates.put(channelID, new PttChannelState(channelID));
            }
        }
    }

    public void resetChannelStates()
    {
        synchronized(m_channelStates) {

            // Clears the users but keeps every channel followed; no broadcast is sent here.
            for (PttChannelState state : m_channelStates.values()) {
                state.Users.clear();
            }
        }
    }

    public void applyChannelStates(Collection<PttChannelPTE> channels)
    {
        if(channels == null) {
            return;
        }

        synchronized(m_channelStates) {

            for (PttChannelPTE channel : channels) {

                PttChannelState state = channel != null ? m_channelStates.get(channel.ChannelID) : null;

                if (state == null) {
                    continue;
                }

                // A snapshot replaces the channel's users entirely, so a channel whose Users is
                // null ends up empty.
                state.Users.clear();

                if (channel.Users == null) {
                    continue;
                }

                for (PttUserPTE user : channel.Users) {

                    if(user == null) {
                        continue;
                    }

                    // Users are keyed by PttUserID, so if one snapshot repeats an ID, the last
                    // entry wins.
                    state.Users.put(user.PttUserID, new PttChannelUser(user));
                }
            }
        }

        // Sent after the lock is released, even when no channel matched.
        BroadcastManager.send(m_context, "PushToTalkManager.PTT_CHANNEL_STATE_CHANGE");
    }

    public void notifyChannelChanges(Collection<PttChannelChangePTE> changes) {

        if(changes == null) {
            return;
        }

        synchronized(m_channelStates) {

            for (PttChannelChangePTE change : changes) {

                PttChannelState state = change != null ? m_channelStates.get(change.ChannelID) : null;

                if (state == null) {
                    continue;
                }

                // Leavers are removed before joiners are added. A user listed in both lists
                // therefore stays present, with the joining data.
                for (PttUserPTE user : change.LeavingClients) {
                    state.Users.remove(user.PttUserID);
                }

                for (PttUserPTE user : change.JoiningClients) {
                    state.Users.put(user.PttUserID, new PttChannelUser(user));
                }
            }
        }

        BroadcastManager.send(m_context, "PushToTalkManager.PTT_CHANNEL_STATE_CHANGE");
    }

    /**
     * A mutable per-channel record. Its Users map is only touched while the outer map's lock is
     * held.
     */
    private class PttChannelState {

        String ChannelID;
        Map<Integer, PttChannelUser> Users = new HashMap<>();

        PttChannelState(String channelID) {
            ChannelID = channelID;
        }
    }

    private class PttChannelUser {

        int PttUserID;
        String DisplayName;
        String GuardtekUserID;

        /**
         * A null PTE leaves the defaults: user ID 0 and null names.
         */
        private PttChannelUser(PttUserPTE pte)
        {
            if(pte != null) {
                PttUserID = pte.PttUserID;
                DisplayName = pte.DisplayName;
                GuardtekUserID = pte.GuardtekUserID;
            }
        }
    }
}
