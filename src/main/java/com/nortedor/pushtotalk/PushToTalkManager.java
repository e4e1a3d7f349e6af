/*
 * Runs one push-to-talk service from a lazily created singleton that is configured through static
 * methods. Once it has an application context, a channel, credentials and a followed-channel list,
 * and the device has usable sample rates, it starts a connection manager together with button,
 * headset, SCO, phone-call and media-session listeners. The connection manager reports readiness
 * through setReadyForService, which starts the playback and record tasks and picks an audio route.
 * Talk requests from buttons, broadcasts or media keys then pass through startTalkingRequest and
 * the channel lock callbacks, which switch the tasks between playback and recording. Each change
 * recomputes a ServiceState and announces it, along with talker and channel-switch changes, as
 * local broadcasts, while a Timer drives delayed channel switches and automatic release.
 */
package com.nortedor.pushtotalk;

import com.nortedor.mpost.R;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.nortedor.pushtotalk.dom.PttAvailableChannelPTE;
import com.nortedor.pushtotalk.dom.PttChannelPTE;
import com.nortedor.pushtotalk.dom.PttChannelPropertiesPTE;
import com.nortedor.pushtotalk.dom.PttUserPTE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.bluetooth.BluetoothAwareHelper;
import com.nortedor.shared.bluetooth.BluetoothAwareManager;
import com.nortedor.shared.object.ButtonIntentSettingSOE;
import com.nortedor.shared.usb.UsbAwareHelper;
import com.nortedor.shared.usb.UsbAwareManager;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All instance state is reached through getInstance; the private constructor does nothing, so
 * fields start at Java defaults and are set up by start() once checkService finds the
 * configuration complete.
 */
public class PushToTalkManager {

	//configuration params
	static final String CFG_PTT_SERVER_HOST = "PushToTalkServerHost";
	static final String CFG_PTT_SERVER_PORT = "PushToTalkServerPort";
	static final String CFG_PTT_DECODER_GAIN = "PushToTalkDecoderGain";
	static final String CFG_PTT_RECORDER_SOURCE = "PushToTalkRecorderSource";
	static final String CFG_PTT_AUTO_RELEASE_DELAY = "PushToTalkAutoReleaseDelay";
	static final String CFG_PTT_INPUTMODE = "PushToTalkInputMode";
	static final String CFG_PTT_LAST_TALKER_DELAY = "PushToTalkLastTalkerDelay";
	static final String CFG_PTT_CHANNEL_SWITCH_DELAY = "PushToTalkChannelSwitchDelay";

	//broadcasts
	public static final String BROADCAST_PTT_AVAILABILITY_CHANGE = "PushToTalkManager.PTT_AVAILABILITY_CHANGE";
	public static final String BROADCAST_PTT_CHANNEL_STATE_CHANGE = "PushToTalkManager.PTT_CHANNEL_STATE_CHANGE";
	public static final String BROADCAST_PTT_CHANNEL_TALKER_CHANGE = "PushToTalkManager.PTT_CHANNEL_TALKER_CHANGE";
	public static final String BROADCAST_PTT_CHANNEL_SWITCH_CHANGE = "PushToTalkManager.PTT_CHANNEL_SWITCH_CHANGE";

	/**
	 * Hardware channel-up and channel-down actions; their receivers step through
	 * m_availableChannels via onChannelSwitchBy.
	 */
	private static final String BROADCAST_RG725_CHANNEL_SWITH_NEXT = "com.ruggear.intent.action.PTT.CHANNEL.next";
	private static final String BROADCAST_RG725_CHANNEL_SWITH_PREV = "com.ruggear.intent.action.PTT.CHANNEL.prev";

	//audio input modes
	public static final int INPUTMODE_AUTO = 0; //dynamic selection (wired headset if connected, else BT headset if connected, else phone microphone)
	public static final int INPUTMODE_PHONE = 1;
	public static final int INPUTMODE_BLUETOOTH = 2;
	public static final int INPUTMODE_WIRED = 3;

	//logging defined
	private static final boolean SHOULDLOG = false;
	private static final String TAG = "PushToTalkManager";

	//green raider broadcasts
	private static final String BROADCAST_BUTTON_S15_PTT = "android.intent.action.PTT_BUTTON";

	/**
	 * Computed only by setServiceState() from the connection-ready, recording, remote-talker and
	 * want-to-talk flags, checked in that priority.
	 */
	public enum ServiceState {

		/**
		 * No service is available
		 */
		NotAvailable,

		/**
		 * Available for talking, not busy with other talking
		 */
		Quiet,

		/**
		 * Available for talking, not busy with other talking, acquiring exclusive rights
		 */
		QuietAcquiring,

		/**
		 * Available for talking, busy with other talking
		 */
		Busy,

		/**
		 * Available for talking, busy with other talking, acquiring exclusive rights
		 */
		BusyAcquiring,

		/**
		 * User is talking and has granted exclusive rights
		 */
		Recording
	}

	/**
	 * Replaced in place by setHardwareButtonIntentsImpl; a non-empty set gets one receiver,
	 * registered once for each action in the set.
	 */
	private final Set<String> m_keyDownIntents = new HashSet<>();
	private final Set<String> m_keyUpIntents = new HashSet<>();

	/**
	 * Created lazily by getInstance and not cleared anywhere here, so configuration set before
	 * attach survives a detach and reattach.
	 */
	private static PushToTalkManager m_instance = null;

	/**
	 * Holds the application context of whatever was attached, or null after detach.
	 */
	private Context m_context;

	private AudioManager m_audioManager;

	/**
	 * Zero means not probed yet; after probing, a non-positive value means none of the candidate
	 * rates worked.
	 */
	private int m_bestRecordSampleRate;

	private int m_bestPlaybackSampleRate;

	/**
	 * Cached result of deviceCanUsePushToTalk; null until the first check.
	 */
	private Boolean m_deviceCanUsePtt;

	private String m_clientID;

	private String m_accessKey;

	private String m_guardTekUserID;

	private String m_displayName;

	private String m_channelID;

	private String m_channelName;

	private int m_preemptionLevel;

	/**
	 * A copy of the caller's IDs; null keeps the service from starting, while an empty list still
	 * lets it start.
	 */
	private Collection<String> m_followedChannelIDs;

	private boolean m_started;

	private boolean m_connectionReady;

	/**
	 * Set by a talk request and cleared when the user gives up; a lost connection leaves it set,
	 * so setReadyForService replays the request on reconnect.
	 */
	private boolean m_wantToTalk;

	private boolean m_remoteTalker;

	private boolean m_recording;

	/**
	 * True from the startBluetoothSco call in acquireSco until releaseSco, so stopBluetoothSco is
	 * called only for a SCO link this class started.
	 */
	private boolean m_btScoAcquired;

	/**
	 * Last EXTRA_SCO_AUDIO_STATE seen; Bluetooth settings are withheld from the tasks until it
	 * equals SCO_AUDIO_STATE_CONNECTED.
	 */
	private int m_scoAudioState;

	/**
	 * Telephony EXTRA_STATE string; any value other than idle, null included, removes the
	 * Bluetooth route in resetPttAudioSetting.
	 */
	private String m_phoneState;

	private ServiceState m_serviceState = ServiceState.NotAvailable;

	private PhoneCallStateReceiver m_phoneStateReceiver;

	private ScoAudioStateReceiver m_scoAudioStateReceiver;

	private HeadsetPlugReceiver m_headsetPlugReceiver;

	private BroadcastReceiver m_legacyPttButtonReceiver;

	private BroadcastReceiver m_pttKeyDownReceiver;

	private BroadcastReceiver m_pttKeyUpReceiver;

	private BroadcastReceiver m_pttChannelNextReceiver;

	private BroadcastReceiver m_pttChannelPrevReceiver;

	private MediaSession m_mediaSession;

	private PlaybackState.Builder m_playbackStateBuilder;

	private PushToTalkConnectionManager m_connectionManager;

	private PushToTalkPlaybackTask m_playbackTask;

	private PushToTalkRecordTask m_recordTask;

	/**
	 * Volatile because the Timer thread runs ChannelSwitchTask.run, which reads and clears it,
	 * while the receivers replace it.
	 */
	private volatile ChannelSwitchTask m_channelSwitchTask;

	private AutoChannelReleaseTask m_autoChannelReleaseTask;

	private PttChannelPropertiesPTE m_channelProperties;

	private PttChannelStatesHolder m_channelStatesHolder;

	private PttUserPTE m_channelTalker;

	private int m_inputMode;

	/**
	 * Set by setLastTalkerDelayImpl; zero turns off keeping the last talker after the channel goes
	 * quiet.
	 */
	private long m_lastTalkerDelayMillis;

	private PttUserPTE m_lastTalker;

	/**
	 * Wall-clock deadline in milliseconds for showing m_lastTalker; 0 when there is none.
	 */
	private long m_lastTalkerMaxDisplayTimeMillis;

	/**
	 * Route chosen by resetPttAudioSetting and pushed to the tasks by the apply methods; null
	 * while not connected.
	 */
	private PttAudioSetting m_pttAudioSetting;

	/**
	 * One Timer per started session, shared by the auto-release and channel-switch tasks;
	 * cancelling it in stop discards both.
	 */
	private Timer m_pttTimer;

	private MediaPlayer m_channelLockGranted;

	private MediaPlayer m_mediaButtonAck;

	private BluetoothAwareHelper m_btAwareHelper;

	private UsbAwareHelper m_usbAwareHelper;

	/**
	 * Also the monitor that guards the list between setAvailableChannels and onChannelSwitchBy.
	 */
	private final List<PttAvailableChannelPTE> m_availableChannels = new ArrayList<>();

	private PushToTalkManager() {
		//do nothing;
	}

	//static console

	/**
	 * User wants to talk
	 */
	public static void wantToTalk() {
		getInstance().startTalkingRequest();
	}

	/**
	 * User no longer wants to talk
	 */
	public static void giveUpToTalk() {
		getInstance().stopWantingTalking();
	}

	/**
	 * Set playback gain
	 * @param playbackGainPerc gain value
	 */
	public static void setPlaybackGain(double playbackGainPerc) {
		getInstance().setPlaybackGainImpl(playbackGainPerc);
	}

	/**
	 * Set button intents. A PTT hardware button may have two intents for press and hold i.e. 'key down' and 'key up'
	 * @param buttonIntents button intents to be handled as 'key down/up'
	 */
	public static void setHardwareButtonIntents(List<ButtonIntentSettingSOE> buttonIntents) {
		getInstance().setHardwareButtonIntentsImpl(buttonIntents);
	}

	/**
	 * Set input mode IAW INPUTMODE* parameters
	 * @param inputMode input mode
	 */
	public static void setInputMode(final int inputMode) {
		getInstance().setInputModeImpl(inputMode);
	}

	/**
	 * Set delay for last talker display in seconds.
	 * @param lastTalkerDelaySecs seconds
	 */
	public static void setLastTalkerDelay(int lastTalkerDelaySecs) {
		getInstance().setLastTalkerDelayImpl(lastTalkerDelaySecs);
	}

	//infos

	/**
	 * Get current service state
	 * @return service state
	 */
	public static ServiceState getServiceState() {
		return getInstance().m_serviceState;
	}

	/**
	 * Get service channel id
	 * @return channel
	 */
	public static String getServiceChannelID() {
		return getInstance().getChannelID();
	}

	/**
	 * Get service channel name
	 * @return channel
	 */
	public static String getServiceChannelName() {
		return getInstance().m_channelName;
	}

	/**
	 * Get service channel states
	 * @return channel
	 */
	public static Map<String, PttChannelPTE> getServiceFollowedChannelStates() {
		return getInstance().getFollowedChannelStates();
	}

	/**
	 * Get name of pending channel selection
	 * @return channel name
	 */
	public static String getServiceChannelSwitch() {
		// Copied into a local once because the Timer thread may clear the field between the null
		// check and the call.
		ChannelSwitchTask channelSwitchTask = getInstance().m_channelSwitchTask;
		return channelSwitchTask != null ? channelSwitchTask.getChannelName() : null;
	}

	/**
	 * Get channel talker
	 * @return talker
	 */
	public static PttUserPTE getServiceChannelTalker() {
		return getInstance().m_channelTalker;
	}

	/**
	 * Get last channel talker
	 * @return talker
	 */
	public static PttUserPTE getServiceLastTalker() {
		return getInstance().m_lastTalker;
	}

	/**
	 * Tests if service can talk on current channel, i.e. has sufficient rights
	 * @return {@code true} if user has rights to talk on the channel
	 */
	public static boolean canTalk() {
		return getInstance().canTalkOnChannel();
	}

	/**
	 * Tests if service channel is recorded
	 * @return {@code true} if channel is recorded
	 */
	public static boolean isRecorded() {
		return getInstance().isChannelRecorded();
	}

	//service state

	/**
	 * Set service display name as it will appear for the participants in a call
	 * @param displayName display name
	 */
	public static void setServiceDisplayName(String displayName) {
		getInstance().setDisplayName(displayName);
	}

	/**
	 * Set service credentials
	 * @param clientID client ID
	 * @param credentials authentication credentials
	 * @param guardTekUserID GuardTek UserID
	 */
	public static void setServiceCredentials(String clientID, String credentials, String guardTekUserID) {
		getInstance().setCredentials(clientID, credentials, guardTekUserID);
	}

	/**
	 * Set service preemption level
	 * @param preemptionLevel preemption level
	 */
	public static void setServicePreemptionLevel(int preemptionLevel) {
		getInstance().setPreemptionLevel(preemptionLevel);
	}

	/**
	 * Set service channel
	 * @param channelID channel ID
	 * @param channelName channel name
	 */
	public static void setServiceChannel(String channelID, String channelName) {
		getInstance().setChannel(channelID, channelName);
	}

	/**
	 * Set follow channel IDs
	 * @param channelIDs channel IDs
	 */
	public static void setServiceFollowedChannelIDs(Iterable<String> channelIDs) {
		getInstance().setFollowedChannelIDs(channelIDs);
	}

	/**
	 * Set available channels
	 * @param channels channels
	 */
	public static void setServiceAvailableChannels(Iterable<PttAvailableChannelPTE> channels) {
		getInstance().setAvailableChannels(channels);
	}

	/**
	 * Attach the service to a context, preferably application context. The service will be started when possible and activated when ready.
	 * Changing or setting {@code null} context causes current service to shut down.
	 * @param ctx application context
	 */
	public static void attach(Context ctx) {
		getInstance().setContext(ctx);
	}

	/**
	 * Detach from service context. This shuts down the service if running.
	 */
	public static void detach() {
		getInstance().setContext(null);
	}

	//start/stop

	private void setContext(Context ctx) {
		Context oldCtx = m_context;
		Context appCtx = null;
		if (ctx != null) {
			// Only the application context is kept, so two contexts of the same app count as one
			// and activity contexts are not retained.
			appCtx = ctx.getApplicationContext();
		}
		// A service running on a different context is stopped first; reattaching the same
		// application context leaves it running, and start() then returns at once.
		if (oldCtx != null  &&  oldCtx != appCtx) {
			stop();
		}
		m_context = appCtx;
		// Must be set before checkService, because start and the audio route code read
		// m_audioManager.
		m_audioManager = m_context != null ? (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE) : null;
		checkService();
	}

	private void setDisplayName(String displayName) {
		m_displayName = displayName;
	}

	private void setCredentials(String clientID, String credentials, String guardTekUserID) {
		m_clientID = clientID;
		m_accessKey = credentials;
		m_guardTekUserID = guardTekUserID;
		// Credentials are part of the start conditions, so setting them can start or stop the
		// service.
		checkService();
	}

	private void setPreemptionLevel(int preemptionLevel) {
		// No restart follows; the value is only read back through getPreemptionLevel.
		m_preemptionLevel = preemptionLevel;
	}

	private void setChannel(String channelID, String channelName) {
		m_channelID = channelID;
		m_channelName = channelName;
		// A new non-empty channel while running forces a full stop, and checkService below starts
		// again with the new ID; an empty ID is left to checkService, which then stops.
		if (!Tools.Strings.isEmpty(channelID)  &&  m_started) {
			stop(); //prepare.... Start()
		}
		checkService();
	}

	private void setFollowedChannelIDs(Iterable<String> followedChannelIDs) {
		// The items are copied into a fresh list, so later changes to the caller's iterable do not
		// reach this manager.
		if (followedChannelIDs != null) {
			List<String> l = new ArrayList<>();
			for (String id : followedChannelIDs) {
				l.add(id);
			}
			m_followedChannelIDs = l;
		} else {
			m_followedChannelIDs = null;
		}
		// If the service is already started, start() returns at once, so a changed list only takes
		// effect on the next start.
		checkService();
	}

	private Map<String, PttChannelPTE> getFollowedChannelStates() {
		PttChannelStatesHolder csh = m_channelStatesHolder;
		// Null while the service is stopped.
		return csh != null ? csh.getChannelStates() : null;
	}

	private void setAvailableChannels(Iterable<PttAvailableChannelPTE> channels) {
		// Cleared and refilled under the list's own lock so onChannelSwitchBy never sees a
		// half-filled list; null entries are dropped and a null argument leaves the list empty.
		synchronized (m_availableChannels) {
			List<PttAvailableChannelPTE> ac = m_availableChannels;
			ac.clear();
			if (channels != null) {
				for (PttAvailableChannelPTE c : channels) {
					if (c != null) {
						ac.add(c);
					}
				}
			}
		}
	}

	private void checkService() {
		// Every condition must hold for the service to run, and failing any one stops a running
		// service, e.g. clearing the channel ID or detaching; the sample-rate probe runs only when
		// a context is present, because && short-circuits.
		if (m_context != null  &&  deviceCanUsePushToTalk()  &&  !Tools.Strings.isEmpty(m_channelID)  &&  !Tools.Strings.isEmpty(m_clientID)  &&  !Tools.Strings.isEmpty(m_accessKey)  &&  m_followedChannelIDs != null) {
			start();
		} else {
			stop();
		}
	}

	private void start() {
		// Idempotent: repeated checkService calls while configured restart nothing.
		if (m_started) {
			return;
		}

		m_connectionReady = false;
		m_wantToTalk = false;
		m_remoteTalker = false;
		m_recording = false;

		// A fresh holder per start follows the configured channels; registerFollowedChannels
		// resets its states and registers them once the connection is ready.
		m_channelStatesHolder = new PttChannelStatesHolder(m_context);
		m_channelStatesHolder.followChannels(m_followedChannelIDs);

		m_channelProperties = null;
		// Broadcasts a talker change only if a talker or last talker was still set.
		resetChannelTalkerAndLastTalker();

		preparePttTimer();
		prepareLockGrantedSound();
		prepareMediaButtonAckSound();
		startPttButtonReceiver();
		registerMediaSession();
		acquireBtAwareHelper();
		acquireUsbAwareHelper();
		registerHeadsetChange();
		registerScoAudioStateChange(); //register before connect
		registerPhoneStateStateChange(); //register before connect
		// Connecting comes last so that the SCO state and the phone state from
		// initializePhoneState are known before the connection manager can call
		// setReadyForService, which picks the audio route from them.
		startConnectionTask(m_context);

		m_started = true;
		// The connection is not ready yet, so this computes NotAvailable and broadcasts only if
		// the previous state differed.
		setServiceState();
	}

	private void stop() {
		if (!m_started) {
			return;
		}

		// Cancelling the pending channel switch first keeps its Timer task from calling
		// setServiceChannel during teardown, and the broadcast lets displays drop the pending
		// name.
		cancelChannelSwitchTask(true);
		// The connection manager is stopped before the playback and record tasks that were built
		// with it.
		stopConnectionTask();
		stopRecordTask();
		stopPlaybackTask();
		releaseSco();
		unregisterPhoneStateStateChange();
		unregisterScoAudioStateChange();
		unregisterHeadsetChange();
		releaseUsbAwareHelper();
		releaseBtAwareHelper();
		unregisterMediaSession();
		stopPttButtonReceiver();
		releaseMediaButtonAckSound();
		releaseLockGrantedSound();
		releasePttTimer();

		m_connectionReady = false;
		m_wantToTalk = false;
		m_remoteTalker = false;
		m_recording = false;
		m_channelProperties = null;
		m_channelStatesHolder = null;
		// Clearing the route means the next start picks one afresh once its connection is ready.
		m_pttAudioSetting = null;
		resetChannelTalkerAndLastTalker();


		m_started = false;
	}

	//backend support : PushToTalkConnectionManager
	//ready for service (after successful identification)
	void setReadyForService(boolean ready, DatagramSocket spkDgmSkt, DatagramSocket recDgmSkt) {
		// Only transitions act: repeated true or false reports are ignored by the
		// m_connectionReady checks.
		if (ready) {
			if (!m_connectionReady) {
				m_connectionReady = true;
				// The route has to be chosen after m_connectionReady is set, because
				// resetPttAudioSetting returns early while it is false.
				resetPttAudioSetting(); //before playback/record
				startPlaybackTask(m_context, spkDgmSkt);
				startRecordTask(m_context, recDgmSkt);
				// Media buttons reach the session only while it is active, so activation is tied
				// to a ready connection and undone when the connection drops.
				setMediaSessionActive(true);

				// A request made before reconnection is replayed: the flag is cleared first
				// because startTalkingRequest ignores calls while m_wantToTalk is set, and the
				// state is recomputed so it is no longer NotAvailable, which startTalkingRequest
				// also requires.
				if (m_wantToTalk) {
					m_wantToTalk = false;
					setServiceState();
					wantToTalk(); //to send chuck request
				} else {
					setServiceState();
				}

				// Followed channel states are reset and registered again on each successful
				// connection.
				registerFollowedChannels();
			}
		} else {
			if (m_connectionReady) {
				// m_wantToTalk is kept here, so a pending request is replayed by the branch above
				// on the next ready report.
				m_connectionReady = false;
				m_remoteTalker = false;
				m_recording = false;
				m_channelProperties = null;
				m_pttAudioSetting = null;
				setMediaSessionActive(false);
				stopPlaybackTask();
				stopRecordTask();
				// Any SCO link started for the Bluetooth route goes down with the tasks.
				releaseSco();
				setServiceState();
			}
		}
	}

	/**
	 * Called from the connection manager's loop to expire the last talker; e.g. with a 5000 ms
	 * delay and a talker who stopped at time T, the first loop after T+5000 clears m_lastTalker
	 * and broadcasts the change.
	 */
	void onConnectionLooperLoop() {
		if (m_lastTalker != null &&
				System.currentTimeMillis() > m_lastTalkerMaxDisplayTimeMillis) {
			m_lastTalker = null;
			m_lastTalkerMaxDisplayTimeMillis = 0;
			BroadcastManager.send(m_context, BROADCAST_PTT_CHANNEL_TALKER_CHANGE);
		}
	}

	// START ------------- LISTEN PTT BUTTON -------------
	private void startPttButtonReceiver() {
		// Receivers are registered only when a context exists; the legacy receiver is always
		// added, while the key receivers depend on the configured intent sets.
		if (m_context != null) {
			if (m_legacyPttButtonReceiver == null) {
				m_legacyPttButtonReceiver = new LegacyPttButtonReceiver();
				m_context.registerReceiver(m_legacyPttButtonReceiver, new IntentFilter(BROADCAST_BUTTON_S15_PTT));
			}
			registerPttKeyDownReceiver();
			registerPttKeyUpReceiver();
			registerPttChannelNextReceiver();
			registerPttChannelPrevReceiver();
		}
	}

	private void registerPttKeyDownReceiver() {
		// One receiver instance is registered once per action, and a single unregisterReceiver
		// call later removes all of its filters.
		if (m_context != null  &&  m_pttKeyDownReceiver == null  &&  !m_keyDownIntents.isEmpty()) {
			m_pttKeyDownReceiver = new PttKeyDownReceiver();
			for (String intentStr : m_keyDownIntents) {
				m_context.registerReceiver(m_pttKeyDownReceiver, new IntentFilter(intentStr));
			}
		}
	}

	private void unregisterPttKeyDownReceiver() {
		if (m_pttKeyDownReceiver != null) {
			if (m_context != null) {
				m_context.unregisterReceiver(m_pttKeyDownReceiver);
			}
			m_pttKeyDownReceiver = null;
		}
	}

	private void registerPttKeyUpReceiver() {
		if (m_context != null  &&  m_pttKeyUpReceiver == null  &&  !m_keyUpIntents.isEmpty()) {
			m_pttKeyUpReceiver = new PttKeyUpReceiver();
			for (String intentStr : m_keyUpIntents) {
				m_context.registerReceiver(m_pttKeyUpReceiver, new IntentFilter(intentStr));
			}
		}
	}

	private void unregisterPttKeyUpReceiver() {
		if (m_pttKeyUpReceiver != null) {
			if (m_context != null) {
				m_context.unregisterReceiver(m_pttKeyUpReceiver);
			}
			m_pttKeyUpReceiver = null;
		}
	}

	private void registerPttChannelNextReceiver() {
		// Registered whatever the configuration; the action only triggers onChannelSwitchBy.
		if (m_context != null  &&  m_pttChannelNextReceiver == null) {
			m_pttChannelNextReceiver = new PttChannelNextReceiver();
			m_context.registerReceiver(m_pttChannelNextReceiver, new IntentFilter(BROADCAST_RG725_CHANNEL_SWITH_NEXT));
		}
	}

	private void unregisterPttChannelNextReceiver() {
		if (m_pttChannelNextReceiver != null) {
			if (m_context != null) {
				m_context.unregisterReceiver(m_pttChannelNextReceiver);
			}
			m_pttChannelNextReceiver = null;
		}
	}

	private void registerPttChannelPrevReceiver() {
		if (m_context != null  &&  m_pttChannelPrevReceiver == null) {
			m_pttChannelPrevReceiver = new PttChannelPrevReceiver();
			m_context.registerReceiver(m_pttChannelPrevReceiver, new IntentFilter(BROADCAST_RG725_CHANNEL_SWITH_PREV));
		}
	}

	private void unregisterPttChannelPrevReceiver() {
		if (m_pttChannelPrevReceiver != null) {
			if (m_context != null) {
				m_context.unregisterReceiver(m_pttChannelPrevReceiver);
			}
			m_pttChannelPrevReceiver = null;
		}
	}

	private void stopPttButtonReceiver() {
		if (m_legacyPttButtonReceiver != null) {
			if (m_context != null) {
				m_context.unregisterReceiver(m_legacyPttButtonReceiver);
			}
			m_legacyPttButtonReceiver = null;
		}
		unregisterPttKeyDownReceiver();
		unregisterPttKeyUpReceiver();
		unregisterPttChannelNextReceiver();
		unregisterPttChannelPrevReceiver();
	}

	private void registerMediaSession() {
		if (m_mediaSession == null  &&  m_context != null) {
			// The session starts out inactive; setMediaSessionActive enables it once the
			// connection is ready.
			m_mediaSession = new MediaSession(m_context, "PushToTalkManager");
			m_mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
			m_mediaSession.setMediaButtonReceiver(null); //null means no pending intent for when session is released

			m_playbackStateBuilder = new PlaybackState.Builder();
			m_playbackStateBuilder
					.setActions(PlaybackState.ACTION_PLAY);
			m_mediaSession.setPlaybackState(m_playbackStateBuilder.build());

			final MediaSessionCallback mediaSessionCallback = new MediaSessionCallback();
			// must trigger these from MAIN/UI thread
			new Handler(Looper.getMainLooper()).post(() -> {
				// stop may release the session before this posted task runs, hence the null check.
				if (m_mediaSession != null) {
					m_mediaSession.setCallback(mediaSessionCallback);
				}
			});
		}
	}

	/**
	 * Each acquire is paired with a release in stop, where the callbacks are unregistered before
	 * the helper goes back to its manager.
	 */
	private void acquireBtAwareHelper() {
		if (m_btAwareHelper == null) {
			m_btAwareHelper = BluetoothAwareManager.acquireBluetoothAwareHelper(m_context);
			m_btAwareHelper.registerBtProfileStateChangeCallback(m_btProfileStateChangeCallback);
			m_btAwareHelper.registerRsmCallback(m_btRsmCallback);
		}
	}

	private void releaseBtAwareHelper() {
		if (m_btAwareHelper != null) {
			m_btAwareHelper.unregisterRsmCallback(m_btRsmCallback);
			m_btAwareHelper.unregisterBtProfileStateChangeCallback(m_btProfileStateChangeCallback);
			BluetoothAwareManager.releaseBluetoothAwareHelper(m_btAwareHelper);
			m_btAwareHelper = null;
		}
	}

	private void acquireUsbAwareHelper() {
		if (m_usbAwareHelper == null) {
			m_usbAwareHelper = UsbAwareManager.acquireUsbAwareHelper(m_context);
			m_usbAwareHelper.registerRsmCallback(m_usbRsmCallback);
		}
	}

	private void releaseUsbAwareHelper() {
		if (m_usbAwareHelper != null) {
			m_usbAwareHelper.unregisterRsmCallback(m_usbRsmCallback);
			UsbAwareManager.releaseUsbAwareHelper(m_usbAwareHelper);
			m_usbAwareHelper = null;
		}
	}

	private void unregisterMediaSession() {
		if (m_mediaSession != null) {
			m_mediaSession.setActive(false); //disable MediaSession before releasing it
			m_mediaSession.setCallback(null);
			m_mediaSession.release();
			m_mediaSession = null;
			m_playbackStateBuilder = null;
		}
	}

	private void setMediaSessionActive(boolean active) {
		if (m_mediaSession != null) {
			m_mediaSession.setActive(active);
		}
	}

	/**
	 * Broadcasts only when something was cleared, so repeated stops stay silent.
	 */
	private void resetChannelTalkerAndLastTalker() {
		if (m_channelTalker != null  ||  m_lastTalker != null) {
			m_channelTalker = null;
			m_lastTalker = null;
			m_lastTalkerMaxDisplayTimeMillis = 0L;
			BroadcastManager.send(m_context, BROADCAST_PTT_CHANNEL_TALKER_CHANGE);
		}
	}

	private void setServiceState(ServiceState serviceState) {
		// Broadcasts only on an actual change, so callers can recompute the state freely.
		if (m_serviceState != serviceState) {
			m_serviceState = serviceState;
			BroadcastManager.send(m_context, BROADCAST_PTT_AVAILABILITY_CHANGE);
		}
	}

	private void setServiceState() {
		ServiceState serviceState;
		// Priority order: no connection, then own recording, then a remote talker, then quiet;
		// e.g. ready, not recording, a remote talker present and a pending request give
		// BusyAcquiring.
		if (!m_connectionReady) {
			serviceState = ServiceState.NotAvailable;
		} else if (m_recording) {
			serviceState = ServiceState.Recording;
		} else if (m_remoteTalker) {
			serviceState = m_wantToTalk ? ServiceState.BusyAcquiring : ServiceState.Busy;
		} else {
			serviceState = m_wantToTalk ? ServiceState.QuietAcquiring : ServiceState.Quiet;
		}
		setServiceState(serviceState);
	}

	private void startConnectionTask(Context ctx) {
		// Any earlier manager is stopped first so only one connection runs; the new one gets this
		// instance, which it uses to call back into methods such as setReadyForService.
		stopConnectionTask();
		m_connectionManager = new PushToTalkConnectionManager(this);
		m_connectionManager.start(ctx);
	}

	private void stopConnectionTask() {
		if (m_connectionManager != null) {
			m_connectionManager.stop();
			m_connectionManager = null;
		}
	}

	private void startTalkingRequest() {
		// Ignored while stopped, already requesting, not connected or without talk rights;
		// canTalkOnChannel stays false until setChannelProperties supplies properties with CanTalk
		// set.
		if (m_started  &&  !m_wantToTalk  &&  m_serviceState != ServiceState.NotAvailable  &&  canTalkOnChannel()) {
			// A pending automatic release is dropped so it cannot end this new request; the media
			// session schedules a fresh one after calling wantToTalk.
			cancelAutoReleaseTask();
			m_wantToTalk = true;
			setServiceState();
			// A true result from requestChannelLock counts as an immediate grant and is handled as
			// if the grant callback had arrived.
			if (requestChannelLock()) {
				notifyChannelLockGranted();
			}
		}
	}

	private boolean canTalkOnChannel() {
		// Read once into a local so the null check and the field read use the same object.
		PttChannelPropertiesPTE channelProperties = m_channelProperties;
		if (channelProperties != null) {
			return channelProperties.CanTalk;
		}
		return false;
	}

	private boolean isChannelRecorded() {
		PttChannelPropertiesPTE channelProperties = m_channelProperties;
		if (channelProperties != null) {
			return channelProperties.IsRecorded;
		}
		return false;
	}

	private void stopWantingTalking() {
		if (m_started  &&  m_wantToTalk) {
			cancelAutoReleaseTask();
			m_wantToTalk = false;
			// Recording stops and playback resumes before the lock is given up, so local audio
			// switches back without waiting for the server.
			m_recording = false;
			setRecording(m_recording);
			setPlayback(!m_recording);

			giveUpChannelLock(); //give up before ChannelLockLost is returned by the server
			setServiceState();
		}
	}

	/**
	 * Only reaches a running playback task; the gain is not kept here.
	 */
	private void setPlaybackGainImpl (double playbackGainPerc) {
		PushToTalkPlaybackTask playbackTask = m_playbackTask;
		if (playbackTask != null) {
			playbackTask.setPlaybackGain(playbackGainPerc);
		}
	}

	/**
	 * Only key-pair entries count, each adding its down action to one set and its up action to the
	 * other; duplicates collapse in the sets.
	 */
	private void setHardwareButtonIntentsImpl(List<ButtonIntentSettingSOE> buttonIntents) {
		Set<String> keyDownIntents = new HashSet<>();
		Set<String> keyUpIntents = new HashSet<>();
		if (buttonIntents != null) {
			for (ButtonIntentSettingSOE bi : buttonIntents) {
				if (bi.isKeyPair()) {
					keyDownIntents.add(bi.getKeyDown());
					keyUpIntents.add(bi.getKeyUp());
				}
			}
		}
		// Receivers are rebuilt only when the set of actions changed and the service is running;
		// otherwise the new set is used at the next start.
		if (!m_keyDownIntents.equals(keyDownIntents)) {
			m_keyDownIntents.clear();
			m_keyDownIntents.addAll(keyDownIntents);
			if (m_started) {
				unregisterPttKeyDownReceiver();
				registerPttKeyDownReceiver();
			}
		}
		if (!m_keyUpIntents.equals(keyUpIntents)) {
			m_keyUpIntents.clear();
			m_keyUpIntents.addAll(keyUpIntents);
			if (m_started) {
				unregisterPttKeyUpReceiver();
				registerPttKeyUpReceiver();
			}
		}
	}

	/**
	 * A real change picks the route again and pushes it to both tasks; before the connection is
	 * ready resetPttAudioSetting does nothing, so the mode then applies at connection time.
	 */
	private void setInputModeImpl(int inputMode) {
		if (inputMode != this.m_inputMode) {
			this.m_inputMode = inputMode;
			resetPttAudioSetting();
			applyPlaybackPttAudioSetting();
			applyRecordingPttAudioSetting();
		}
	}

	private void setLastTalkerDelayImpl(int lastTalkerDelaySecs) {
		// Negative values count as zero; e.g. 5 seconds gives 5000 ms, and the long multiplier
		// keeps large second counts from overflowing int.
		if (lastTalkerDelaySecs < 0) {
			lastTalkerDelaySecs = 0;
		}
		m_lastTalkerDelayMillis = lastTalkerDelaySecs * 1000L;
	}

	/**
	 * Read by canTalkOnChannel and isChannelRecorded; cleared whenever the connection drops or the
	 * service stops.
	 */
	public void setChannelProperties(PttChannelPropertiesPTE channelProperties) {
		m_channelProperties = channelProperties;
	}

	// FROM CHUCK LISTENER (ChannelLock) ------------- LISTEN CHUCK LOCK -------------

	public void notifyChannelLockGranted() {
		// A grant that arrives after the user has let go is ignored, since stopWantingTalking
		// already cleared m_wantToTalk.
		if (m_wantToTalk) {
			setPlayback(false); //do not play anymore
			setRecording(true); //start recording now
			playLockGrantedSound(false);

			// Own recording overrides the remote-talker flag, so setServiceState then reports
			// Recording.
			m_remoteTalker = false;
			m_recording = true;

			setServiceState();
		}
	}

	public void notifyChannelLockLost () {
		// Acts only while recording; playback resumes and, with m_wantToTalk still set, the state
		// falls back to QuietAcquiring or BusyAcquiring.
		if (m_recording) {
			m_recording = false;

			setRecording(m_recording);
			setPlayback(!m_recording);

			setServiceState();
		}
	}

	public void notifyChannelTalkerChange(PttUserPTE channelTalker) {
		// A new talker or a zero delay clears any last talker; when the channel goes quiet with a
		// delay set, the previous talker is kept until now plus the delay and
		// onConnectionLooperLoop clears it later, e.g. delay 3000 ms and talker ending at T shows
		// that talker until T+3000.
		if (channelTalker != null || m_lastTalkerDelayMillis == 0L) {
			m_lastTalker = null;
			m_lastTalkerMaxDisplayTimeMillis = 0L;
		} else {
			m_lastTalker = m_channelTalker;
			m_lastTalkerMaxDisplayTimeMillis =
					m_lastTalker != null ? System.currentTimeMillis() + m_lastTalkerDelayMillis : 0L;
		}
		m_channelTalker = channelTalker;
		BroadcastManager.send(m_context, BROADCAST_PTT_CHANNEL_TALKER_CHANGE);
	}

	/**
	 * Null while the service is stopped.
	 */
	public PttChannelStatesHolder getChannelStatesHolder() {
		return m_channelStatesHolder;
	}

	public String getClientID() {
		return m_clientID;
	}

	public String getAccessKey() {
		return m_accessKey;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	public String getChannelID() {
		return m_channelID;
	}

	public String getGuardTekUserID() {
		return m_guardTekUserID;
	}

	public int getPreemptionLevel() {
		return  m_preemptionLevel;
	}

	private void setPlayback(boolean playback) {
		// Before the connection is ready no task exists and the call does nothing.
		if (m_playbackTask != null) {
			m_playbackTask.setPlayback(playback);
		}
	}

	private void setRecording(boolean recording) {
		if (m_recordTask != null) {
			m_recordTask.setRecord(recording);
		}
	}

	private boolean deviceCanUsePushToTalk() {
		if (m_deviceCanUsePtt == null) { //not tested yet
			if (m_bestRecordSampleRate == 0) { //not tested yet
				// Candidates go from highest to lowest rate, and only a positive result counts as
				// usable.
				m_bestRecordSampleRate = PttHelper.findValidRecordSampleRate(new int[] {48000, 24000, 16000, 8000});
			}
			if (m_bestPlaybackSampleRate == 0) { //not tested yet
				m_bestPlaybackSampleRate = PttHelper.findValidPlaybackSampleRate(new int[] {48000, 24000, 16000, 8000});
			}
			// Cached for the lifetime of the manager, so a device found unable is not checked
			// again.
			m_deviceCanUsePtt = m_bestRecordSampleRate > 0  &&  m_bestPlaybackSampleRate > 0;
		}
		return m_deviceCanUsePtt;
	}

	private void startPlaybackTask(Context ctx, DatagramSocket destinationSocket) {
		stopPlaybackTask();

		// Any previous task was stopped above, and the current route is applied to the new task
		// before the explicit start below.
		m_playbackTask = new PushToTalkPlaybackTask(ctx, m_connectionManager, destinationSocket);
		applyPlaybackPttAudioSetting();

		m_playbackTask.start();
	}

	private void stopPlaybackTask() {
		if (m_playbackTask != null) {
			m_playbackTask.stop();
			m_playbackTask = null;
		}
	}

	private void startRecordTask(Context ctx, DatagramSocket destinationSocket) {
		stopRecordTask();

		m_recordTask = new PushToTalkRecordTask(ctx, m_connectionManager, destinationSocket);
		applyRecordingPttAudioSetting();

		m_recordTask.start();
	}

	private void stopRecordTask() {
		if (m_recordTask != null) {
			m_recordTask.stop();
			m_recordTask = null;
		}
	}

	/**
	 * Builds one candidate per available route, keyed by INPUTMODE value; the phone entry is
	 * always added, the Bluetooth entry needs off-call SCO support and uses only the first
	 * connected headset, and the wired entry appears when the helper finds one.
	 */
	private Map<Integer, PttAudioSetting> getAvailableAudioSettings(BluetoothAwareHelper btAwareHelper) {
		Map<Integer, PttAudioSetting> m = new HashMap<>();

		AudioDeviceInfo[] inputs = PttHelper.getAudioDeviceInputs(m_audioManager);

		ConfigurationManager cfg = Repository.getConfigurationManager();

		//input
		int sampleSource = cfg.getInt(m_context, CFG_PTT_RECORDER_SOURCE, MediaRecorder.AudioSource.CAMCORDER);

		//add mic phone input
		m.put(INPUTMODE_PHONE,
				PttHelper.getPhonePttAudioSetting(sampleSource, m_bestRecordSampleRate, m_bestPlaybackSampleRate));

		//add bt input (if any)
		if (m_audioManager != null &&
				m_audioManager.isBluetoothScoAvailableOffCall() &&
				btAwareHelper != null) {
			for (BluetoothDevice btHeadsetDevice : btAwareHelper.getConnectedHeadsetDevices()) {
				m.put(INPUTMODE_BLUETOOTH,
						PttHelper.getBtHeadsetPttAudioSetting(inputs, btHeadsetDevice));
				break; //the first will do
			}
		}

		//add WIRED input (if any)
		PttAudioSetting wiredPttAudioSetting =
				PttHelper.getWiredHeadsetPttAudioSetting(
						m_audioManager, inputs, m_bestRecordSampleRate, m_bestPlaybackSampleRate);
		if (wiredPttAudioSetting != null) {
			m.put(INPUTMODE_WIRED, wiredPttAudioSetting);
		}
		return m;
	}

	private void resetPttAudioSetting() {

		if (!m_connectionReady) {
			//only re-apply once connection is ready (i.e. sampling rate is established)
			return;
		}

		//1st select preferred from available
		Map<Integer, PttAudioSetting> availableAudioSettings = getAvailableAudioSettings(m_btAwareHelper);
		// The phone entry is always in the map, so each branch below falls back to it when its
		// preferred route is missing.
		PttAudioSetting phonePttAudioSetting = availableAudioSettings.get(INPUTMODE_PHONE);
		PttAudioSetting bluetoothPttAudioSetting = availableAudioSettings.get(INPUTMODE_BLUETOOTH);
		PttAudioSetting wiredPttAudioSetting = availableAudioSettings.get(INPUTMODE_WIRED);

		//Block the BT headset audio during any phone call
		if (!Tools.Strings.emptyIfNull(m_phoneState).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			// emptyIfNull makes a null phone state unequal to idle, so the Bluetooth route is also
			// blocked while the call state is unknown.
			bluetoothPttAudioSetting = null;
		}

		//2nd select preferred
		PttAudioSetting pttAudioSetting;
		// Example: in INPUTMODE_AUTO with both a wired and a Bluetooth headset the wired setting
		// wins, while with only Bluetooth during a call the phone microphone is used because
		// Bluetooth was removed above.
		switch (m_inputMode) {
			case INPUTMODE_AUTO:
			default:
				//if wired exists -> wired
				//elsif bluetooth exists then bluetooth
				//else phone microphone
				pttAudioSetting = wiredPttAudioSetting != null ?
						wiredPttAudioSetting :
						bluetoothPttAudioSetting != null ?
								bluetoothPttAudioSetting :
								phonePttAudioSetting;
				break;
			case INPUTMODE_PHONE:
				//phone always exists
				pttAudioSetting = phonePttAudioSetting;
				break;
			case INPUTMODE_BLUETOOTH:
				//phone bluetooth if exists else phone
				pttAudioSetting = bluetoothPttAudioSetting != null ? bluetoothPttAudioSetting : phonePttAudioSetting;
				break;
			case INPUTMODE_WIRED:
				//if wired exists -> wired
				//else phone microphone
				pttAudioSetting = wiredPttAudioSetting != null ? wiredPttAudioSetting : phonePttAudioSetting;
				break;
		}

		m_pttAudioSetting = pttAudioSetting;

		// The Bluetooth route needs a SCO link: after 500 ms on the main thread SCO is started,
		// and if the link is not yet connected both tasks are stopped; the later CONNECTED
		// broadcast reaches handleScoAudioStateChange, which applies the route and starts the
		// tasks again.
		if (pttAudioSetting != null  &&  pttAudioSetting.getType() == INPUTMODE_BLUETOOTH) {
			// Wait before starting Audio
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable r = () -> {
				// acquireSco returns false when SCO is already held or not available off call, and
				// then nothing is stopped.
				if(acquireSco()) {
					if (m_scoAudioState != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
						// Stop playback/record if Sco is not connected
						if (m_playbackTask != null) {
							m_playbackTask.stop();
						}
						if (m_recordTask != null) {
							m_recordTask.stop();
						}
					}
				}
			};
			handler.postDelayed(r, 500);
		} else { // Stop Audio if Bluetooth was connected
			// Leaving Bluetooth while SCO is held stops both tasks; callers that follow with the
			// apply methods start them again with the new route.
			if (m_btScoAcquired) {
				if (m_playbackTask != null) {
					m_playbackTask.stop();
				}
				if (m_recordTask != null) {
					m_recordTask.stop();
				}
			}
			// release Bluetooth SCO
			releaseSco();
		}
	}

	private void applyPlaybackPttAudioSetting() {
		PushToTalkPlaybackTask playbackTask = m_playbackTask;
		if (playbackTask != null) {
			PttAudioSetting pttAudioSetting = m_pttAudioSetting;
			// While SCO is not connected, a Bluetooth route is replaced by null, so the task gets
			// no setting until the CONNECTED broadcast applies it again; start is called either
			// way.
			if (pttAudioSetting != null  &&  pttAudioSetting.getType() == INPUTMODE_BLUETOOTH  &&  m_scoAudioState != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
				pttAudioSetting = null;
			}
			playbackTask.setPttAudioSetting(pttAudioSetting);
			playbackTask.start();
		}
	}

	private void applyRecordingPttAudioSetting() {
		PushToTalkRecordTask recordTask = m_recordTask;
		if (recordTask != null) {
			PttAudioSetting pttAudioSetting = m_pttAudioSetting;
			// Same rule as for playback: no Bluetooth setting reaches the recorder before SCO is
			// connected.
			if (pttAudioSetting != null  &&  pttAudioSetting.getType() == INPUTMODE_BLUETOOTH  &&  m_scoAudioState != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
				pttAudioSetting = null;
			}
			recordTask.setPttAudioSetting(pttAudioSetting);
			recordTask.start();
		}
	}

	private boolean acquireSco() {
		// Starts SCO at most once until releaseSco, and returns true only when this call started
		// it.
		if (!m_btScoAcquired  &&  m_audioManager != null  &&  m_audioManager.isBluetoothScoAvailableOffCall()) {
			m_audioManager.startBluetoothSco();
			m_btScoAcquired = true;
			return true;
		}
		return false;
	}

	private void releaseSco() {
		// The flag is cleared before stopping, so a repeated call does nothing.
		if (m_btScoAcquired) {
			m_btScoAcquired = false;
			if (m_audioManager != null) {
				m_audioManager.stopBluetoothSco();
			}
		}
	}

	private void registerScoAudioStateChange() {
		if (m_scoAudioStateReceiver == null  &&  m_context != null) {
			m_scoAudioStateReceiver = new ScoAudioStateReceiver();
			// The Intent returned by registerReceiverWide is handled right away, which records a
			// current SCO state if one is returned; the handler ignores null.
			handleScoAudioStateChange(BroadcastManager.registerReceiverWide(m_context, AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED, m_scoAudioStateReceiver));
		}
	}

	private void unregisterScoAudioStateChange() {
		if (m_scoAudioStateReceiver != null) {
			BroadcastManager.unregisterReceiverWide(m_context, m_scoAudioStateReceiver);
			m_scoAudioStateReceiver = null;
		}
	}

	private void handleScoAudioStateChange (Intent intent) {
		if (intent != null) {
			// -1 is used when an extra is missing; it matches no case below but still overwrites
			// m_scoAudioState.
			int scoAudioState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
			int scoAudioPreviousState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);

			m_scoAudioState = scoAudioState;

			// Only transitions out of CONNECTING act: a connected link pushes the route to both
			// tasks, and a failed one releases SCO so a later acquireSco can try again.
			if (scoAudioPreviousState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
				switch (scoAudioState) {
					case AudioManager.SCO_AUDIO_STATE_CONNECTED:
						applyPlaybackPttAudioSetting();
						applyRecordingPttAudioSetting();
						break;
					case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
						releaseSco();
						break;
				}
			}
		}
	}

	private void initializePhoneState() {
		// Idle is the default, kept when READ_PHONE_STATE is missing on SDK S and later or when no
		// TelephonyManager is available.
		m_phoneState = TelephonyManager.EXTRA_STATE_IDLE;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
				Tools.Android.Permission.check(m_context, Manifest.permission.READ_PHONE_STATE)) {
			TelephonyManager tm = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// Maps the call-state constants onto the EXTRA_STATE strings that
				// PhoneCallStateReceiver stores, so both paths compare against the same values.
				switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE:
						m_phoneState = TelephonyManager.EXTRA_STATE_IDLE;
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						m_phoneState = TelephonyManager.EXTRA_STATE_RINGING;
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						m_phoneState = TelephonyManager.EXTRA_STATE_OFFHOOK;
						break;
				}
			}
		}
	}

	private void registerPhoneStateStateChange() {
		if (m_phoneStateReceiver == null  &&  m_context != null) {
			// The current state is read before listening, so the first route choice does not wait
			// for a broadcast.
			initializePhoneState();
			m_phoneStateReceiver = new PhoneCallStateReceiver();
			BroadcastManager.registerReceiverWide(m_context, TelephonyManager.ACTION_PHONE_STATE_CHANGED, m_phoneStateReceiver);
		}
	}

	private void unregisterPhoneStateStateChange() {
		if (m_phoneStateReceiver != null) {
			BroadcastManager.unregisterReceiverWide(m_context, m_phoneStateReceiver);
			m_phoneStateReceiver = null;
		}
	}

	private void registerHeadsetChange() {
		if (m_headsetPlugReceiver == null  &&  m_context != null) {
			m_headsetPlugReceiver = new HeadsetPlugReceiver();
			BroadcastManager.registerReceiverWide(m_context, Intent.ACTION_HEADSET_PLUG, m_headsetPlugReceiver);
		}
	}

	private void unregisterHeadsetChange() {
		if (m_headsetPlugReceiver != null) {
			BroadcastManager.unregisterReceiverWide(m_context, m_headsetPlugReceiver);
			m_headsetPlugReceiver = null;
		}
	}

	private boolean requestChannelLock() {
		// False when no connection manager exists; otherwise the manager's result decides whether
		// the grant is handled at once.
		PushToTalkConnectionManager connectionManager = m_connectionManager;
		if (connectionManager != null) {
			return connectionManager.requestChannelLock();
		}
		return false;
	}

	private boolean giveUpChannelLock() {
		PushToTalkConnectionManager connectionManager = m_connectionManager;
		if (connectionManager != null) {
			return connectionManager.giveUpChannelLock();
		}
		return false;
	}

	private void registerFollowedChannels() {
		// m_channelStatesHolder is created in start, before the connection manager whose ready
		// report leads here.
		m_channelStatesHolder.resetChannelStates();

		PushToTalkConnectionManager connectionManager = m_connectionManager;
		if (connectionManager != null) {
			connectionManager.registerFollowedChannels(m_channelStatesHolder, m_followedChannelIDs);
		}
	}

	private void preparePttTimer() {
		if (m_pttTimer == null) {
			m_pttTimer = new Timer();
		}
	}

	private void releasePttTimer() {
		Timer pttTimer = m_pttTimer;
		if (pttTimer != null) {
			// Cancelling the Timer also discards any scheduled auto-release and channel-switch
			// tasks.
			pttTimer.cancel();
			m_pttTimer = null;
		}
	}

	private void cancelAutoReleaseTask() {
		if (m_autoChannelReleaseTask != null) {
			m_autoChannelReleaseTask.cancel();
			m_autoChannelReleaseTask = null;
		}
	}

	private void scheduleAutomaticChannelRelease() {
		Timer pttTimer = m_pttTimer;
		if (pttTimer != null) {
			// The delay is read in seconds on each call, and zero or less turns auto-release off;
			// e.g. 30 schedules giveUpToTalk after 30000 ms.
			int autoReleaseDelaySec = Repository.getConfigurationManager().getInt(m_context, CFG_PTT_AUTO_RELEASE_DELAY);
			if (autoReleaseDelaySec > 0) {
				m_autoChannelReleaseTask = new AutoChannelReleaseTask();
				pttTimer.schedule(m_autoChannelReleaseTask, autoReleaseDelaySec * 1000L);
			}
		}
	}

	private void prepareLockGrantedSound() {
		releaseLockGrantedSound();
	}

	private void releaseLockGrantedSound() {
		if (m_channelLockGranted != null) {
			m_channelLockGranted.stop();
			m_channelLockGranted.release();
			m_channelLockGranted = null;
		}
	}

	private void playLockGrantedSound (boolean withVibration) {
		if (m_channelLockGranted != null  &&  !m_channelLockGranted.isPlaying()) {
			m_channelLockGranted.start();
		}
		if (withVibration) {
			vibrate();
		}
	}

	private void prepareMediaButtonAckSound () {
		releaseMediaButtonAckSound();
		// Media-button acknowledgement uses the channel_lock_granted sound resource.
		m_mediaButtonAck = MediaPlayer.create(m_context, R.raw.channel_lock_granted);
		m_mediaButtonAck.setVolume(1f/10f, 1f/10f); //10%
	}

	private void releaseMediaButtonAckSound() {
		if (m_mediaButtonAck != null) {
			m_mediaButtonAck.stop();
			m_mediaButtonAck.release();
			m_mediaButtonAck = null;
		}
	}

	private void playMediaButtonAckSound(boolean withVibration) {
		// A sound that is still playing is not restarted, so quick repeated presses give a single
		// tone.
		if (m_mediaButtonAck != null  &&  !m_mediaButtonAck.isPlaying()) {
			m_mediaButtonAck.start();
		}
		if (withVibration) {
			vibrate();
		}
	}

	private void vibrate() {
		Vibrator v = m_context != null ? (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE) : null;
		if (v != null) {
			long[] pattern = {0,
					100};	// Start immediately, vibrate for 100 ms
			// A repeat index of -1 plays the pattern once.
			v.vibrate(pattern, -1);
		}
	}

	/**
	 * broadcast is false when a new switch replaces this one, since scheduleChannelSwitch
	 * announces the new task itself.
	 */
	private void cancelChannelSwitchTask(boolean broadcast) {
		if (m_channelSwitchTask != null) {
			m_channelSwitchTask.cancel();
			m_channelSwitchTask = null;
			if (broadcast) {
				BroadcastManager.send(m_context, BROADCAST_PTT_CHANNEL_SWITCH_CHANGE);
			}
		}
	}

	private void scheduleChannelSwitch(int index, String channelID, String channelName) {
		if (m_pttTimer != null) {
			// Each press restarts the countdown, so a series of presses commits only the last
			// selection.
			cancelChannelSwitchTask(false);

			m_channelSwitchTask = new ChannelSwitchTask(index, channelID, channelName);

			int channelSwitchDelay = Repository.getConfigurationManager().
					getInt(m_context, CFG_PTT_CHANNEL_SWITCH_DELAY);
			// Non-positive configured delays fall back to 1000; the value is used in milliseconds.
			if (channelSwitchDelay <= 0) {
				channelSwitchDelay = 1000;
			}
			m_pttTimer.schedule(m_channelSwitchTask, channelSwitchDelay);

			// Announced so displays can show the pending name through getServiceChannelSwitch
			// before it is applied.
			BroadcastManager.send(m_context, BROADCAST_PTT_CHANNEL_SWITCH_CHANGE);
		}
	}

	private void onChannelSwitchBy(boolean next) {
		synchronized (m_availableChannels) {
			int channelCount = m_availableChannels.size();
			// Nothing happens while the available list is empty.
			if (channelCount > 0) {
				int currentChannelIndex;
				ChannelSwitchTask channelSwitchTask = m_channelSwitchTask;
				// Stepping starts from a pending selection when there is one, so repeated presses
				// walk through the list instead of restarting from the active channel.
				if (channelSwitchTask != null) {
					currentChannelIndex = channelSwitchTask.getIndex();
				} else {
					currentChannelIndex = getCurrentChannelIndex();
				}
				// Adding channelCount-1 steps back without a negative remainder; e.g. with 4
				// channels, prev from index 0 gives (0+3)%4=3 and next from index 3 gives 4%4=0.
				int newChannelIndex = (currentChannelIndex + (next ? 1 : channelCount - 1)) % channelCount;
				PttAvailableChannelPTE ac = m_availableChannels.get(newChannelIndex);
				scheduleChannelSwitch(newChannelIndex, ac.Id, ac.Name);
			}
		}
	}

	private int getCurrentChannelIndex() {
		String channelID = this.m_channelID;
		int index;
		//assume 0 if not found
		for (index = m_availableChannels.size() - 1; index > 0; index--) {
			if (m_availableChannels.get(index).Id.equals(channelID)) {
				break;
			}
		}
		return index;
	}

	//instances for static console
	private static PushToTalkManager getInstance() {
		// Configuration parameters are registered once, when the instance is first created.
		if (m_instance == null) {
			m_instance = new PushToTalkManager();
			registerSharedPreferences();
		}
		return m_instance;
	}

	//configuration registration
	private static void registerSharedPreferences() {
		ConfigurationManager cfg = Repository.getConfigurationManager();
		cfg.registerStringParameter(CFG_PTT_SERVER_HOST);
		cfg.registerIntParameter(CFG_PTT_SERVER_PORT);
		cfg.registerFloatParameter(CFG_PTT_DECODER_GAIN);
		cfg.registerIntParameter(CFG_PTT_RECORDER_SOURCE);
		cfg.registerIntParameter(CFG_PTT_AUTO_RELEASE_DELAY);
		cfg.registerIntParameter(CFG_PTT_INPUTMODE);
		cfg.registerIntParameter(CFG_PTT_LAST_TALKER_DELAY);
		cfg.registerIntParameter(CFG_PTT_CHANNEL_SWITCH_DELAY);
	}

	//green raider listeners
	private class PttKeyDownReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Goes through the static console like every other button source.
			wantToTalk();
		}
	}

	private class PttKeyUpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			giveUpToTalk();
		}
	}

	private class LegacyPttButtonReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//the PTT button key event is delivered as an extra of the broadcast
			String intentAction = Tools.Strings.emptyIfNull(intent != null ? intent.getAction() : null);

			switch (intentAction) {
				case BROADCAST_BUTTON_S15_PTT:
					Bundle extras = intent.getExtras();
					Object extraAny = extras != null ? extras.get(Intent.EXTRA_KEY_EVENT) : null;
					if (extraAny instanceof KeyEvent) {
						KeyEvent ke = (KeyEvent) extraAny;
						// Key actions other than down and up are ignored.
						switch (ke.getAction()) {
							case KeyEvent.ACTION_DOWN:
								PushToTalkManager.wantToTalk();
								break;
							case KeyEvent.ACTION_UP:
								PushToTalkManager.giveUpToTalk();
								break;
						}
					}
					break;
			}
		}
	}

	private class ScoAudioStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleScoAudioStateChange(intent);
		}
	}

	private class PhoneCallStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra may be null, in which case resetPttAudioSetting treats the call state as
			// not idle and drops the Bluetooth route.
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

			m_phoneState = state;

			// Each call-state change picks the route again and pushes it to both tasks.
			resetPttAudioSetting();
			applyPlaybackPttAudioSetting();
			applyRecordingPttAudioSetting();
		}
	}

	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any plug or unplug re-evaluates the route; the intent extras are not read because
			// getAvailableAudioSettings queries the current devices.
			resetPttAudioSetting();
			applyPlaybackPttAudioSetting();
			applyRecordingPttAudioSetting();
		}
	}

	private class PttChannelNextReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onChannelSwitchBy(true);
		}
	}

	private class PttChannelPrevReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onChannelSwitchBy(false);
		}
	}

	private static class AutoChannelReleaseTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread through the static console; if the user has already given
			// up, stopWantingTalking ignores it.
			PushToTalkManager.giveUpToTalk();
		}
	}

	private class ChannelSwitchTask extends TimerTask {

		private final int m_index;

		private final String m_channelID;

		private final String m_channelName;

		private ChannelSwitchTask(int index, String channelID, String channelName) {
			m_index = index;
			m_channelID = channelID;
			m_channelName = channelName;
		}

		private int getIndex() {
			return m_index;
		}

		private String getChannelName() {
			return m_channelName;
		}

		@Override
		public void run() {
			// A replaced task that still runs does nothing; the current one clears the field
			// before broadcasting so getServiceChannelSwitch returns null.
			if (m_channelSwitchTask == this) {
				m_channelSwitchTask = null;
				BroadcastManager.send(m_context, BROADCAST_PTT_CHANNEL_SWITCH_CHANGE);

				// The switch is skipped when the chosen ID equals the active one, with null and
				// empty treated as equal; otherwise setServiceChannel restarts the service on the
				// new channel.
				if (!Tools.Strings.emptyIfNull(getChannelID()).equals(Tools.Strings.emptyIfNull(m_channelID))) {
					PushToTalkManager.setServiceChannel(m_channelID, m_channelName);
				}
			}
		}
	}

	private class MediaSessionCallback extends MediaSession.Callback {

		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
			KeyEvent keyEvent;
			Bundle extras = mediaButtonIntent.getExtras();
			// Only key-down events are handled, so each press acts once; up events go to the
			// default handling.
			if (extras != null &&
					extras.get(Intent.EXTRA_KEY_EVENT) instanceof KeyEvent  &&
					(keyEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT)).getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyEvent.getKeyCode()) {
					// Toggle keys play the acknowledgement and flip between talking and giving up;
					// starting also arms the automatic release after wantToTalk has cancelled any
					// older one.
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						playMediaButtonAckSound(false);
						if (m_wantToTalk) {
							PushToTalkManager.giveUpToTalk();
						} else {
							PushToTalkManager.wantToTalk();
							scheduleAutomaticChannelRelease();
						}
						return true;
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
					case KeyEvent.KEYCODE_MEDIA_STOP:
						// When not talking, PAUSE and STOP continue into the PLAY case and start a
						// talk request.
						if (m_wantToTalk) {
							PushToTalkManager.giveUpToTalk();
							return true;
						}
						//the fall through is on purpose, no other way to directly reply
					case KeyEvent.KEYCODE_MEDIA_PLAY:
						if (!m_wantToTalk) {
							PushToTalkManager.wantToTalk();
							scheduleAutomaticChannelRelease();
							return true;
						}
						break;
				}
			}
			// Unhandled keys go to the default session handling.
			return super.onMediaButtonEvent(mediaButtonIntent);
		}
	}

	private final BluetoothAwareHelper.BtProfileStateChangeCallback m_btProfileStateChangeCallback =
			profile -> {
				// Only headset profile changes pick the route again; other profiles are ignored.
				if (profile instanceof BluetoothHeadset) {
					// Workaround for both automatic and manual BT headset change
					resetPttAudioSetting();
					applyPlaybackPttAudioSetting();
					applyRecordingPttAudioSetting();
				}
			};

	private final BluetoothAwareHelper.BtRsmCallback m_btRsmCallback = new BluetoothAwareHelper.BtRsmCallback() {
		@Override
		public void onKeyChange(BluetoothAwareHelper.BtRsmKey btRsmKey, boolean down) {
			// Both PTT keys act alike: down requests the channel and up gives it up.
			switch (btRsmKey) {
				case PTT_1:
				case PTT_2:
					if (down)
						wantToTalk();
					else
						giveUpToTalk();
					break;
				default:
					break;
			}
		}

		@Override
		public void onRaisePanic() {
			/* ignore */
		}
	};

	private final UsbAwareHelper.UsbRsmCallback m_usbRsmCallback = new UsbAwareHelper.UsbRsmCallback() {
		@Override
		public void onKeyChange(UsbAwareHelper.UsbRsmKey keyCode, boolean down) {
			// Same mapping as the Bluetooth callback, for keys reported by the USB helper.
			switch (keyCode) {
				case PTT_1:
				case PTT_2:
					if (down)
						wantToTalk();
					else
						giveUpToTalk();
					break;
				default:
					break;
			}
		}

		@Override
		public void onRaisePanic() {
			/* ignore */
		}
	};

}
