/*
 * Refreshes the locally stored push-to-talk channel list for one user's session from server data,
 * then reconnects the push-to-talk manager to a channel. The action is persisted through read()
 * and write() as one short string and replayed through execute(), whose result reports success.
 * execute() replaces every PttChannel row with the server's pins and marks the default channel,
 * then always resets the manager. Only when channels exist and the session has a token does it
 * pick a channel, publish members, raise media volume and broadcast the change.
 */
package com.nortedor.mpost.queued.action;

import app.audio.PushToTalkManager;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.model4.PttChannel;
import app.model4.Session;
import app.sync.QueuedAction;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.util.StringUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import android.content.Context;
import android.media.AudioManager;

import java.io.IOException;
import java.util.ArrayList;

public class SynchronizeSessionPttChannelsQAE extends QueuedAction {

    /**
     * Identifies the session to synchronize, and is the only state saved with the queued action.
     */
    public String userId;

    public SynchronizeSessionPttChannelsQAE() {
    }

    public SynchronizeSessionPttChannelsQAE(String id) {
        this.userId = id;
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
        // Must read the same field that write() writes, in the same form.
        userId = reader.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter writer) {
        writer.writeShortString(userId);
    }

    @Override
    public final boolean execute(Context context) {
        Session session = SessionManager.getSessionForUser(userId);
        // With no session for the user, or with the PTT_ENABLED key absent, nothing is done and
        // the method returns true, so the action counts as finished rather than retried.
        boolean pttEnabled = ServiceLocator.persistentConfig.hasKey(context, "PTT_ENABLED");
        if (session != null && pttEnabled) {
            boolean ok = true;
            // Captured before any update so the user's earlier channel can be restored below and a
            // changed selection can be detected.
            String previous = session.deviceId;
            DataStore.Sequence wrapper = ServiceLocator.syncInfo.getPrefsMap();
            if (wrapper != null) {
                Session currentSession = SessionManager.getSession();
                // The server's channel number is copied into the current session's retryCount and
                // persisted only when it differs, which avoids a needless write.
                if (currentSession != null && currentSession.retryCount != wrapper.channelNumber) {
                    currentSession.retryCount = wrapper.channelNumber;
                    currentSession.updateFromContext(context);
                }
                // Every row is deleted before reinsertion, so the table mirrors the server list
                // exactly and channels dropped on the server disappear locally.
                DatabaseManager.deleteAll(context, "PttChannel");
                ArrayList<DataStore.Pin> data = wrapper.pins;
                if (data != null) {
                    for (DataStore.Pin item : data) {
                        PttChannel pttChannel = new PttChannel();
                        pttChannel.channelId = item.channelId;
                        pttChannel.channelName = item.channelName;
                        pttChannel.insertFromContext(context);
                    }
                }
                // The default flag is set only when the id names a channel that was just inserted;
                // an unknown id is ignored.
                if (!StringUtils.isBlank(wrapper.defaultChannelId)) {
                    PttChannel pttChannel = new PttChannel();
                    if (pttChannel.loadByStringId(context, wrapper.defaultChannelId)) {
                        pttChannel.isDefault = true;
                        pttChannel.updateFromContext(context);
                    }
                }
            } else {
                // Missing server data leaves the table untouched, but the manager is still reset
                // below and the action reports failure.
                ok = false;
            }
            // Leaving the channel and clearing members and the channel number happens whether or
            // not the sync worked, so the manager never keeps stale data.
            PushToTalkManager.joinChannel(null, null, false);
            PushToTalkManager.setMembers(null);
            PushToTalkManager.getInstance().channelNumber = 0;
            PushToTalkManager.setChannels(MPostHelper.getSimpleList());

            // Counting rows after the insert means an empty server list stops here with ok still
            // true.
            if (ok && DatabaseManager.queryIntWith(AppBootstrap.appContext, "SELECT Count(*) FROM PttChannel", null) > 0) {
                // A pin and its encoded key are created only once per session; a blank key stores
                // nothing, and the token check below can then skip joining.
                if (StringUtils.isBlank(session.pinCode)) {
                    String pin = ServiceLocator.contextText.provideText(context);
                    String key = ServiceLocator.syncInfo.encodeKey(pin);
                    if (!StringUtils.isBlank(key)) {
                        session.pinCode = pin;
                        session.token = key;
                        session.updateFromContext(context);
                        String userId = session.userId;
                        PushToTalkManager ptt = PushToTalkManager.getInstance();
                        ptt.user = pin;
                        ptt.token = key;
                        ptt.key = userId;
                        ptt.initAudio();
                    }
                }
                if (!StringUtils.isBlank(session.token)) {
                    int channelNumber = session.retryCount;
                    PushToTalkManager.getInstance().channelNumber = channelNumber;

                    // Prefer the previously selected channel, then the default one
                    PttChannel channel;
                    // channel is assigned inside the condition, so it is loaded only when previous
                    // is not blank; a blank previous or a failed load both leave channel null and
                    // fall back to the row with IsDefault=1.
                    if (StringUtils.isBlank(previous)
                            || !(channel = new PttChannel()).loadByStringId(context, previous)) {
                        channel = null;
                    }
                    if (channel == null) {
                        channel = DatabaseManager.queryOneWith(
                                AppBootstrap.appContext,
                                PttChannel.class,
                                "IsDefault=1",
                                null,
                                null);
                    }
                    if (channel != null) {
                        // The session is rewritten only when the choice differs; for example, a
                        // blank previous with default channel "A" stores "A" as deviceId and
                        // clears note.
                        if (!channel.channelId.equals(previous)) {
                            session.deviceId = channel.channelId;
                            session.note = null;
                            session.updateFromContext(context);
                        }
                        PushToTalkManager.joinChannel(channel.channelId, channel.channelName, false);
                    }

                    // Members are every channel id in the table, not only the joined one.
                    PushToTalkManager.setMembers(DatabaseManager.queryStrings(
                            AppBootstrap.appContext,
                            "SELECT Id FROM PttChannel",
                            null));

                    if (context != null) {
                        AudioManager audioManager = (AudioManager) context.getSystemService(
                                Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            // Sets the media stream to its maximum level, with no UI flags (0).
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC,
                                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                                    0);
                        }
                    }
                    StringUtils.sendBroadcast(context, "Broadcast.PTTCHANNEL_CHANGE", null);
                }
            }
            // Returns false only when server data was missing, and true otherwise, even if no
            // channel was joined.
            return ok;
        }
        return true;
    }
}
