/*
 * Singleton that runs a push-to-talk session on the device. It probes for usable record and
 * playback rates, and once a context, channel, user, token and member list are all set, initAudio
 * registers the button, media, headset, SCO, phone-state and availability listeners and starts a
 * PushToTalkController with its ConnectionManager. Button presses and broadcasts go through
 * startTalking and stopTalking, then updateTalking and setAcquiring, which send calls over the
 * connection. When setConnected reports a link, updateAudioRoute picks a route and a
 * PlaybackWorker and a CaptureWorker start on the given sockets, woken through ThreadWaker
 * whenever their config or flags change. Channel changes from next/previous broadcasts wait on a
 * Timer and are applied on the main thread by joinChannel.
 */
package app.audio;

import app.alarm.LoneWorkerAlarm;
import app.bluetooth.ptt.BluetoothHub;
import app.bluetooth.ptt.BluetoothLinkManager;
import app.bluetooth.ptt.PttClient;
import app.compat.AudioDevices;
import app.model3.ChannelEntry;
import app.model3.Item;
import app.model3.ItemList;
import app.model3.ToggleState;
import androidx.core.content.ContextCompat;
import app.protocol.NameList;
import app.protocol.SessionInfo;
import app.tunnel.ConnectionManager;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.ThreadWaker;
import app.util.TrackingService;
import net.dralafen.core.PendingCall;
import usb.UsbMonitorRegistry;
import usb.UsbSubscription;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder.AudioSource;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public final class PushToTalkManager {

	/**
	 * Lazily created by getInstance; every static method here works on this one object.
	 */
	public static PushToTalkManager instance;
	public PushToTalkController client;
	
	public Context context;
	public AudioManager audioManager;
	/**
	 * Created in setConnected with the playback socket; its receiving flag is set by
	 * startTxThread, setReady and updateTxEnabled, and each change wakes its thread.
	 */
	public PlaybackWorker txThread;
	/**
	 * Created in setConnected with the capture socket; setAcquiring clears its sending flag on
	 * release.
	 */
	public CaptureWorker rxThread;
	public TalkStartReceiver talkStartReceiver;
	public TalkStopReceiver talkStopReceiver;
	public NextChannelReceiver nextChannelReceiver;
	public PrevChannelReceiver prevChannelReceiver;
	public ScoStateReceiver scoReceiver;
	public PttButtonReceiver pttButtonReceiver;
	public HeadsetPlugReceiver headsetReceiver;
	public PhoneStateReceiver phoneStateReceiver;
	public AvailabilityReceiver availabilityReceiver;
	public PttClient pttButtonManager;
	public UsbSubscription pttKeyManager;
	public MediaSession mediaSession;
	public PlaybackState.Builder playbackStateBuilder;
	public MediaPlayer beepPlayer;
	public Timer timer;
	public AutoReleaseTask autoReleaseTask;
	/**
	 * Volatile because it is written from broadcast and main-thread paths and compared in
	 * switchNow after the Timer thread posts it; a task that no longer matches this field has been
	 * replaced and does nothing.
	 */
	public volatile ChannelSwitchTask channelSwitchTask;
	
	/**
	 * Broadcast actions that trigger startTalking; they are read only when registerStartReceiver
	 * creates its receiver, so actions added later count only after shutdown clears that receiver.
	 */
	public final HashSet<String> startActions = new HashSet<String>();
	public final HashSet<String> stopActions = new HashSet<String>();
	
	/**
	 * Set as the last step of initAudio's start path and cleared last in shutdown; most methods
	 * return early while it is false.
	 */
	public boolean started;
	public boolean connected;
	public boolean bluetoothScoStarted;
	/**
	 * Together with ready, makes updateTalking ask to acquire even while nobody holds a talk
	 * button.
	 */
	public boolean autoPtt;
	public boolean recording;
	public boolean talking;
	public boolean acquiring;
	public boolean available;
	public boolean ready;

	/**
	 * Route picked by updateAudioRoute and handed to both workers as pendingConfig; null while
	 * disconnected.
	 */
	public AudioDeviceConfig audioRoute; 
	/**
	 * startTalking refuses unless this is non-null and selected; this class only ever clears it.
	 */
	public ToggleState toggleState;
	public String host;
	public String user;
	public String token;
	public String key;
	public long lastTimestamp;
	/**
	 * Derived by updateState from connected, recording and acquiring; each change is broadcast.
	 */
	public State state = State.NotAvailable;

	/**
	 * Last EXTRA_SCO_AUDIO_STATE seen, or -1 when the intent lacked the extra.
	 */
	public int scoState;
	/**
	 * Route choice in updateAudioRoute: 0 or any unknown value prefers headset, then bluetooth,
	 * then mic; 1 keeps the mic; 2 takes bluetooth when present; 3 takes the headset when present.
	 */
	public int audioRouteMode;
	/**
	 * Zero means not yet probed; initAudio stores the first working rate, or -1 when none of the
	 * tried rates works.
	 */
	public int playRate;
	public int recordRate;
	
	public String currentChannel;
	public String channelPassword;
	public ArrayList<String> members;
	public Item currentTalker;
	public Item secondaryTalker;
	public long talkerStart;
	// How long the last talker stays shown after talking (PushToTalkLastTalkerDelay).
	public long lastTalkerDelayMillis;
	public int channelNumber;
	
	/**
	 * One of the TelephonyManager EXTRA_STATE values; anything other than idle, null included,
	 * drops the bluetooth route.
	 */
	public String phoneState;
	
	/**
	 * Ordered list stepped through by cycleChannel; every access synchronizes on the list itself.
	 */
	public final ArrayList<ChannelEntry> channels = new ArrayList<ChannelEntry>();
	
	/**
	 * Null until the first probe in initAudio; once it holds false, initAudio always ends in
	 * shutdown, since the rates are not probed again.
	 */
	public Boolean audioSupported;
	
	public ChannelRegistry channelRegistry;
	
	/**
	 * Added to the link manager's profile listeners when the Bluetooth PTT client is acquired and
	 * removed before it is closed.
	 */
	public final BluetoothProfileListener channelListener = new BluetoothProfileListener( this );
	
	/**
	 * updateState yields only NotAvailable, Recording, QuietAcquiring and Quiet.
	 */
	public enum State {
		
		NotAvailable,
		
		Quiet,
		QuietAcquiring,
		
		Busy,
		BusyAcquiring,
		
		Recording		
		
	}
	
	/**
	 * The first call creates the instance and makes the persistent-config key calls once; every
	 * later call returns the same object untouched.
	 */
	public static PushToTalkManager getInstance(){
		
		if ( instance == null ){
			
			instance = new PushToTalkManager();
			
			PrefStore prefs = ServiceLocator.persistentConfig;
			
			prefs.markClean( "PushToTalkServerHost" );
			prefs.clearKey( "PushToTalkServerPort" );
			
			prefs.addFloatKey( "PushToTalkDecoderGain" );
			prefs.clearKey( "PushToTalkRecorderSource" );
			
			prefs.clearKey( "PushToTalkAutoReleaseDelay" );
			prefs.clearKey( "PushToTalkInputMode" );
			prefs.clearKey( "PushToTalkLastTalkerDelay" );
			prefs.clearKey( "PushToTalkChannelSwitchDelay" );			
			
		}
		
		return instance;
		
	}
	
	/**
	 * Builds a snapshot of each registry channel as an ItemList of its members, copied under the
	 * registry lock so callers never share the live maps; returns null while no registry exists,
	 * that is, before initAudio starts a session or after shutdown.
	 */
	public static HashMap<String,ItemList> getChannels(){
		
		PushToTalkManager m = getInstance();
		
		ChannelRegistry reg = m.channelRegistry;
		
		HashMap<String,ItemList> channels = null;
		
		if ( reg != null ){
			
			channels = new HashMap<String,ItemList>();
			
			synchronized( reg.channels ){
				
				for ( ChannelRegistry.ChannelState channelState : reg.channels.values() ){
					
					ArrayList<Item> items = new ArrayList<Item>();
					
					for ( ChannelRegistry.MemberInfo info : channelState.members.values() )
						items.add( new Item( info.displayName, info.userId, info.status ) );
					
					channels.put( channelState.name, new ItemList( channelState.name, items ) );
					
				}
				
			}
			
		}
		
		return channels;
		
	}
	
	/**
	 * Replaces the cycling list with the non-null entries given; a null argument empties it, after
	 * which cycleChannel does nothing.
	 */
	public static void setChannels( ArrayList<ChannelEntry> channels ){
		
		PushToTalkManager m = getInstance();
		
		synchronized( m.channels ){
			
			m.channels.clear();
			
			if ( channels != null )
				for ( ChannelEntry i : channels )
					if ( i != null )
						m.channels.add( i );
			
		}		
	}

	/**
	 * Stores the channel, password and auto-PTT flag before anything else so initAudio sees them.
	 * When a session with a controller is running, the audio side is torn down but the controller
	 * is kept, and if its connection is Ready a switch call is sent over it; in every other
	 * running case the whole session is shut down. initAudio then starts a session if none is
	 * running, or shuts down when the channel is empty.
	 */
	public static void joinChannel( String channel, String password, boolean autoPtt ) {

		PushToTalkManager m = getInstance();

		m.currentChannel = channel;
		m.channelPassword = password;
		m.autoPtt = autoPtt;

		if ( !StringUtils.isEmpty( channel ) ){
			
			if ( m.started ){
				
				boolean restart = true;
				
				PushToTalkController c = m.client;
				if ( c != null ){
					
					boolean switched = false;
					
					if ( m.started ){
						
						// Drops a pending delayed switch so it cannot fire on top of this join.
						m.cancelChannelSwitch( true );
						
						MediaSession session = m.mediaSession;
						if ( session != null )
							session.setActive( false );
						
						CaptureWorker rx = m.rxThread;
						if ( rx != null ){
							
							rx.stop();
							m.rxThread = null;
							
						}
						
						PlaybackWorker tx = m.txThread;
						if ( tx != null ){
							
							tx.stop();
							m.txThread = null;
							
						}
						
						m.stopBluetoothSco();
						
						// Cancelling the Timer discards any queued auto-release or switch task; a
						// fresh Timer is made at once so later scheduling still works.
						Timer timer = m.timer;
						if ( timer != null ){
							
							timer.cancel();
							m.timer = null;
							
						}
						
						if ( m.timer == null )
							m.timer = new Timer();
						
						m.connected = false;
						m.talking = false;
						m.acquiring = false;
						m.recording = false;
						
						m.toggleState = null;
						m.audioRoute = null;
						
						m.clearTalker();
						
						m.updateState();
						
					}
					
					// connected was just cleared, so setAcquiring either returns at once or, when
					// autoPtt and ready hold, only cancels the auto-release task and returns;
					// acquiring stays false either way.
					m.updateTalking();
					
					m.channelRegistry.addChannels( m.members );
					
					// ask the server to switch channel on the open connection
					
					PushToTalkManager owner = c.channel;
					if ( owner != null ){
						
						ConnectionManager cm = c.connection;
						// The switch goes out only on a Ready connection; the controller's state
						// is moved to SwitchingChannel before sending, and the StateUpdateTask
						// built with 1 receives the reply.
						if ( cm != null && c.state == PushToTalkController.ControllerState.Ready ){
							
							c.state = PushToTalkController.ControllerState.SwitchingChannel;
							
							SessionInfo info = new SessionInfo();
							info.channel = owner.currentChannel;
							info.number = owner.channelNumber;
							info.ready = owner.ready;
							
							PendingCall call = new PendingCall( (short) 12, info, null );
							call.listener = new StateUpdateTask( c, call, 1 );
							
							cm.send( call );
							
							switched = true;
							
						}
						
					}
					
					// Restarting is the fallback when there is no controller or no Ready
					// connection, so a shutdown followed by initAudio reconnects from scratch.
					restart = !switched;
					
				}
				
				if ( restart )
					m.shutdown();
				
			}
			
		}

		m.initAudio();

	}
	
	/**
	 * Keeps a private copy so later changes to the caller's list have no effect; null clears the
	 * members, and the following initAudio then shuts the session down.
	 */
	public static void setMembers( ArrayList<String> members ){
		
		PushToTalkManager m = getInstance();

		if ( members != null ){
			
			ArrayList<String> list = new ArrayList<String>();
			
			for ( String name : members )
				list.add( name );
				
			m.members = list;
			
		} else
			m.members = null;
		
		m.initAudio();
		
	}
	
	/**
	 * Ignored while not started or when the value is unchanged; any change cancels a pending
	 * auto-release. Acquiring needs a connection and otherwise returns without touching acquiring
	 * or the state. Releasing stops recording, silences capture, re-enables playback and sends the
	 * stop call.
	 */
	public final void setAcquiring( boolean acquiring ){
		
		if ( !started )
			return;
		
		if ( this.acquiring == acquiring ) 
			return;
		
		TimerTask task = autoReleaseTask;
		if ( task != null ){
			
			task.cancel();
			autoReleaseTask = null;
			
		}
		
		if ( acquiring ){
			
			if ( !connected ) 
				return;
			
			// set before the request goes, so a quick grant finds the lock wanted
			this.acquiring = true;
			
			// send start request
			
			PushToTalkController c = client;
			if ( c != null ){
				
				PendingCall call = new PendingCall( (short) 3, null, null );
				call.listener = new StateUpdateTask( c, call, 0 );
				
				ConnectionManager cm = c.connection;
				if ( cm != null )
					cm.send( call );
				
			}
			
		} else {
			
			recording = false;
			
			CaptureWorker rx = rxThread;
			if ( rx != null ){
				
				// Waking the capture thread makes it see sending=false at once instead of after
				// its next wait.
				rx.sending = false;
				
				ThreadWaker.wakeWaitingThread( rx.thread );
				
			}
			
			// Playback resumes at once unless ready is set, as updateTxEnabled computes enabled &&
			// !ready.
			updateTxEnabled( true );	
			
			// send stop request
			
			PushToTalkController c = client;
			if ( c != null ){

				PendingCall call = new PendingCall( (short) 5, null, null );
				
				ConnectionManager cm = c.connection;
				if ( cm != null )
					cm.send( call );
				
			}
			
		}
		
		this.acquiring = acquiring;
		
		updateState();
		
	}	
	
	/**
	 * Tears down in a fixed order: the pending switch, then the controller so no more connection
	 * callbacks arrive, then the workers, SCO, receivers, hardware PTT clients, media session,
	 * beep player and timer, and finally the flags. Calling it again is harmless because it
	 * returns while not started. Rates, channels, members and credentials are kept so a later
	 * initAudio can start again.
	 */
	public final void shutdown(){
		
		if ( !started ) return;

		cancelChannelSwitch( true );
		
		PushToTalkController c = client;
		if ( c != null ){
			
			c.stopAll();
			client = null;
			
		}
		
		CaptureWorker rx = rxThread;
		if ( rx != null ){
			
			rx.stop();
			rxThread = null;
			
		}
		
		PlaybackWorker tx = txThread;
		if ( tx != null ){
			
			tx.stop();
			txThread = null;
			
		}
		
		stopBluetoothSco();
		
		if ( availabilityReceiver != null ){

			StringUtils.unregisterStatusReceiver( context, availabilityReceiver );
			availabilityReceiver = null;

		}
		
		if ( phoneStateReceiver != null ){
			
			StringUtils.unregisterSafely( context, phoneStateReceiver );
			phoneStateReceiver = null;
			
		}
		
		if ( scoReceiver != null ){
			
			StringUtils.unregisterSafely( context, scoReceiver );
			scoReceiver = null;
			
		}
		
		if ( headsetReceiver != null ){
			
			StringUtils.unregisterSafely( context, headsetReceiver );
			headsetReceiver = null;
			
		}
		
		UsbSubscription keyManager = pttKeyManager;
		if ( keyManager != null ){
			
			keyManager.removeListener( keyListener );
			
			UsbMonitorRegistry.unsubscribe( pttKeyManager );
			
			pttKeyManager = null;
			
		}
			
		PttClient pttManager = pttButtonManager;
		if ( pttManager != null ){
			
			pttManager.removeListener( pttListener );
			
			// The link manager is read before BluetoothHub.close releases the client.
			BluetoothLinkManager linkManager = pttButtonManager.linkManager;
			if ( channelListener != null ){
				
				synchronized( linkManager.profileListeners ){
					
					linkManager.profileListeners.remove( channelListener );
					
				}
				
			}
			
			BluetoothHub.close( pttButtonManager );
			pttButtonManager = null;
			
		}
		
		if ( mediaSession != null ){
			
			mediaSession.setActive( false );
			mediaSession.setCallback( null );
			mediaSession.release();
			
			mediaSession = null;
			playbackStateBuilder = null;
			
		}
		
		// The field is cleared even when context is null, so the receiver is never unregistered
		// twice.
		if ( pttButtonReceiver != null ){
			
			if ( context != null )
				context.unregisterReceiver( pttButtonReceiver );
			
			pttButtonReceiver = null;
			
		}		

		if ( talkStartReceiver != null ){
			
			if ( context != null )
				context.unregisterReceiver( talkStartReceiver );
			
			talkStartReceiver = null;
			
		}

		if ( talkStopReceiver != null ){
			
			if ( context != null )
				context.unregisterReceiver( talkStopReceiver );
			
			talkStopReceiver = null;
			
		}
		
		if ( nextChannelReceiver != null ){
			
			if ( context != null )
				context.unregisterReceiver( nextChannelReceiver );
			
			nextChannelReceiver = null;
			
		}
		
		if ( prevChannelReceiver != null ){
			
			if ( context != null )
				context.unregisterReceiver( prevChannelReceiver );
			
			prevChannelReceiver = null;
			
		}
				
		if ( beepPlayer != null ){
			
			beepPlayer.stop();
			beepPlayer.release();
			beepPlayer = null;
			
		}
		
		if ( timer != null ){
			
			timer.cancel();
			timer = null;
			
		}
		
		connected = false;
		talking = false;
		acquiring = false;
		recording = false;
		available = false;
		ready = false;
		
		toggleState = null; 
				
		// With the registry gone, getChannels returns null until the next start.
		channelRegistry = null;
		
		audioRoute = null;
		
		clearTalker();
		
		started = false;		
		
	}
	
	/**
	 * Finds the current channel by scanning from the end down to index 1, so no match and a match
	 * at index 0 both give 0. While a switch is pending, it steps on from that task's index
	 * instead, so repeated presses keep moving. Adding n - 1 rather than subtracting 1 keeps the
	 * sum non-negative: with n = 3 and index 0, going back gives (0 + 2) % 3 = 2, and forward from
	 * 2 gives (2 + 1) % 3 = 0.
	 */
	public static void cycleChannel( PushToTalkManager mgr, boolean forward ){
		
		synchronized( mgr.channels ){
			
			int n = mgr.channels.size();
			
			if ( n > 0 ){
				
				int index;

				ChannelSwitchTask t = mgr.channelSwitchTask;
				if ( t == null ){
					
					String name = mgr.currentChannel;
					
					index = 0;
					
					for ( int i = n - 1; i > 0; i-- ){
						
						ChannelEntry e = mgr.channels.get( i );
						
						if ( e.name.equals( name ) ){
							
							index = i;
							break;
							
						}
						
					}
					
				} else
					index = t.channelIndex;
					
				index = ( index + ( forward ? 1 : n - 1 ) ) % n;
					
				ChannelEntry channel = mgr.channels.get( index );
				
				mgr.scheduleChannelSwitch( channel.name, index, channel.password );
				
			}
			
		}
		
	}
	
	/**
	 * Does nothing without a timer or when the configured delay is zero or missing; the delay is
	 * read in seconds, so 30 schedules stopTalking after 30000 ms, replacing any earlier
	 * auto-release.
	 */
	public static void scheduleAutoRelease( PushToTalkManager mgr ){

		if ( mgr.timer != null ){
			
			long delay = ServiceLocator.persistentConfig.readIntOrZero( mgr.context, "PushToTalkAutoReleaseDelay" );
			if ( delay > 0 ){
				
				AutoReleaseTask previous = mgr.autoReleaseTask;
				if ( previous != null )
					previous.cancel();
				
				AutoReleaseTask task = mgr.autoReleaseTask = mgr.new AutoReleaseTask();
				
				mgr.timer.schedule( task, delay * 1000 );
				
			}
			
		}
	
	}
	
	/**
	 * All three checks must pass, so presses are ignored while stopped, while already talking, or
	 * while toggleState is absent or unselected.
	 */
	public final void startTalking(){		

		if ( !started ) 
			return;

		if ( talking ) 
			return;
		
		if ( ( toggleState == null ) || !toggleState.selected ) 
			return;
		
		talking = true;
		
		updateTalking();
		
	}
		
	public final void stopTalking(){		
	
		if ( !started ) 
			return;
		
		if ( !talking ) 
			return;
		
		talking = false;
		
		updateTalking();
		
	}	
	
	/**
	 * Hands the current route to the playback thread as pendingConfig and wakes it; only when no
	 * thread exists yet is one created, starting with receiving set to !ready.
	 */
	public final void startTxThread(){

		PlaybackWorker thread = txThread;
		if ( thread != null ){

			AudioDeviceConfig device = audioRoute;

			if ( device != null ){

				int m = device.sampleRate;

				// the bluetooth route is usable only once SCO is connected

				if ( m == 2 )
					if ( scoState != AudioManager.SCO_AUDIO_STATE_CONNECTED )
						device = null;

			}

			// A null pendingConfig reaches the worker when no route is chosen or SCO is not yet
			// up; onScoStateChanged calls this again once SCO connects.
			thread.pendingConfig = device;
			ThreadWaker.wakeWaitingThread( thread.thread );
			
			boolean playing = !ready;
			
			if ( thread.thread == null ){
				
				thread.receiving = playing;
				thread.thread = new Thread( thread );
				thread.stopRequested = false;
				thread.thread.start();
				
			}

		}

	}
	
	/**
	 * Same hand-off for the capture thread; a newly created thread starts with sending false.
	 */
	public final void startRxThread(){

		CaptureWorker thread = rxThread;
		if ( thread != null ){

			AudioDeviceConfig device = audioRoute;
			
			if ( device != null ){
				
				int m = device.sampleRate;
					
				if ( m == 2 ) 
					if ( scoState != AudioManager.SCO_AUDIO_STATE_CONNECTED )
						device = null; 
				
			}
			
			thread.pendingConfig = device;
			ThreadWaker.wakeWaitingThread( thread.thread );
			
			if ( thread.thread == null ){
				
				thread.sending = false;
				thread.thread = new Thread( thread );
				thread.stopRequested = false;
				thread.thread.start();
				
			}

		}			
		
	}
	
	/**
	 * The change broadcast goes out only when a task was actually pending and notify is true.
	 */
	public final void cancelChannelSwitch( boolean notify ){
		
		ChannelSwitchTask task = channelSwitchTask;
		if ( task != null ){
			
			task.cancel();
			channelSwitchTask = null;
			
			if ( notify )
				StringUtils.broadcastAction( context, "PushToTalkManager.PTT_CHANNEL_SWITCH_CHANGE", null );
			
		}
		
	}
	
	/**
	 * For example, talking false with autoPtt and ready both true still asks to acquire; releasing
	 * happens only when none of these holds.
	 */
	public final void updateTalking(){

		setAcquiring( talking || ( autoPtt && ready ) );

	}
	
	/**
	 * On the first call with a context it probes record and playback rates, trying 48000, 24000,
	 * 16000, then 8000 Hz and keeping the first whose getMinBufferSize is not ERROR_BAD_VALUE; if
	 * 48000 fails and 24000 succeeds, the rate becomes 24000. With audio supported and channel,
	 * user, token and members all set, it starts a session if none is running and returns; in
	 * every other case it falls through to shutdown.
	 */
	public final void initAudio() {

		if ( context != null ){

			if ( audioSupported == null ){
				
				int main = recordRate;
				if ( main == 0 ){
					
					// check default mic
					
					main = -1;
					
					int[] rates = new int[]{ 48000, 24000, 16000, 8000 };
										
					for ( int i = 0, n = rates.length; i < n; i++ ){
						
						int sampleRate = rates[ i ];
						
						if ( AudioRecord.getMinBufferSize( sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT ) != AudioRecord.ERROR_BAD_VALUE ){
							
							main = sampleRate;
							break;
							
						}
						
					}
					
					recordRate = main;
					
				}
				
				int playback = playRate;
				if ( playback == 0 ){
					
					// check default output
					
					playback = -1;
					
					int[] rates = new int[]{ 48000, 24000, 16000, 8000 };

					for ( int i = 0, n = rates.length; i < n; i++ ){

						int sampleRate = rates[ i ];

						if ( sampleRate > 0 ){

							int out = AudioTrack.getMinBufferSize( sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT );

							if ( out != AudioTrack.ERROR_BAD_VALUE ){

								playback = sampleRate;
								break;

							}

						}

					}
					
					playRate = playback;
					
				}
				
				audioSupported = ( recordRate > 0 ) && ( playRate > 0 );
				
			}

			if ( audioSupported ) {

				if ( 
						!StringUtils.isEmpty( currentChannel ) &&
						!StringUtils.isEmpty( user ) && 
						!StringUtils.isEmpty( token ) &&
						( members != null ) 
				){

					// An already running session is left as it is, which is why joinChannel shuts
					// down when it needs a restart.
					if ( !started ){

						connected = false;

						talking = false;
						acquiring = false;

						recording = false;

						available = false;
						ready = false;

						channelRegistry = new ChannelRegistry( context );

						channelRegistry.addChannels( members );

						toggleState = null;

						clearTalker();

						if ( timer == null )
							timer = new Timer();

						if ( beepPlayer != null ){

							beepPlayer.stop();
							beepPlayer.release();
							beepPlayer = null;

						}

						// beep sound resource
						beepPlayer = MediaPlayer.create( context, 2131689474 );
						// The beep is played from the media-button callback, so its volume is cut
						// to a tenth on both channels.
						beepPlayer.setVolume( 0.1f, 0.1f );

						if ( context != null ){

							if ( pttButtonReceiver == null ){

								pttButtonReceiver = new PttButtonReceiver();
								
								ContextCompat.registerReceiver(
									context,
									pttButtonReceiver,				
									new IntentFilter( "android.intent.action.PTT_BUTTON" ),
									Context.RECEIVER_EXPORTED
								);
								
							}

							registerStartReceiver();
							registerStopReceiver();
							
							if ( context != null )
								if ( nextChannelReceiver == null ){
									
									nextChannelReceiver = new NextChannelReceiver();
									
									ContextCompat.registerReceiver(
										context,
										nextChannelReceiver,				
										new IntentFilter( "com.ruggear.intent.action.PTT.CHANNEL.next" ),
										Context.RECEIVER_EXPORTED
									);											
									
								}
							
							if ( context != null )
								if ( prevChannelReceiver == null ){
									
									prevChannelReceiver = new PrevChannelReceiver();
									
									ContextCompat.registerReceiver(
										context,
										prevChannelReceiver,				
										new IntentFilter( "com.ruggear.intent.action.PTT.CHANNEL.prev" ),
										Context.RECEIVER_EXPORTED
									);											
									
								}

						}

						// Media-button handling with ACTION_PLAY in the playback state lets this
						// session receive headset and media keys; it is made active only once
						// setConnected reports a link.
						if ( mediaSession == null ){

							if ( context != null ){

								mediaSession = new MediaSession( context, "PushToTalkManager" );

								mediaSession.setFlags( MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS );

								mediaSession.setMediaButtonReceiver( null );

								playbackStateBuilder = new PlaybackState.Builder();
								playbackStateBuilder.setActions( PlaybackState.ACTION_PLAY );

								mediaSession.setPlaybackState( playbackStateBuilder.build() );

								MediaButtonCallback callback = new MediaButtonCallback();

								// the session made here takes the callback, even when a shutdown has
								// released it before the main thread runs this
								MediaSession session = mediaSession;
								Handler handler = new Handler( Looper.getMainLooper() );
								handler.post( () -> {

									session.setCallback( callback );

								} );

							}

						}

						// The shared Bluetooth PTT client is acquired once per session and
						// released through BluetoothHub.close in shutdown.
						if ( pttButtonManager == null ){

							pttButtonManager = BluetoothHub.acquire( context );

							BluetoothLinkManager linkManager = pttButtonManager.linkManager;
							if ( channelListener != null ){
								
								synchronized( linkManager.profileListeners ){
									
									linkManager.profileListeners.add( channelListener );
									
								}
								
							}

							pttButtonManager.addListener( pttListener );

						}

						if ( pttKeyManager == null ){

							pttKeyManager = UsbMonitorRegistry.subscribe( context );
							
							pttKeyManager.addListener( keyListener );

						}

						if ( context != null )
							if ( headsetReceiver == null ){

								headsetReceiver = new HeadsetPlugReceiver();
								
								StringUtils.registerActionReceiver( context, Intent.ACTION_HEADSET_PLUG, headsetReceiver );

							}

						if ( context != null )
							if ( scoReceiver == null ){

								scoReceiver	= new ScoStateReceiver();
								
								// The registration result is fed straight to onScoStateChanged so
								// scoState starts from the current SCO state; a null result leaves
								// scoState unchanged.
								Intent intent = StringUtils.registerActionReceiver( context, AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED, scoReceiver );

								onScoStateChanged( intent );

							}

						if ( phoneStateReceiver == null )
							if ( context != null ){

								// Starts as idle and stays idle when READ_PHONE_STATE is not
								// granted on Android 12 and later; otherwise the current call
								// state sets ringing or off-hook.
								phoneState = TelephonyManager.EXTRA_STATE_IDLE;

								boolean read = true;

								if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
									read = ContextCompat.checkSelfPermission( context, android.Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED;

								if ( read ){

									TelephonyManager api = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );	

									if ( api != null ){

										switch ( api.getCallState() ){

										case TelephonyManager.CALL_STATE_RINGING: phoneState = TelephonyManager.EXTRA_STATE_RINGING; break;
										case TelephonyManager.CALL_STATE_OFFHOOK: phoneState = TelephonyManager.EXTRA_STATE_OFFHOOK; break;

										}

									}

								}
								
								phoneStateReceiver = new PhoneStateReceiver();

								StringUtils.registerActionReceiver( context, TelephonyManager.ACTION_PHONE_STATE_CHANGED, phoneStateReceiver );								

							}

						if ( availabilityReceiver == null ){

							if ( context != null ){

								availabilityReceiver = new AvailabilityReceiver();
									
								StringUtils.registerStatusReceiver( context, "IValviRoManager.STATUS_CHANGE", availabilityReceiver );

								// Reads the starting availability without broadcasting; later
								// changes arrive through AvailabilityReceiver with notify true.
								updateAvailability( false );

							}

						}

						Context ctx = context;

						// Any older controller is stopped before a new one replaces it, so two
						// connections never run at once.
						PushToTalkController old = client;
						if ( old != null ){

							old.stopAll();
							client = null;

						}

						PushToTalkController controller = new PushToTalkController( context, this );
						client = controller;

						controller.stopAll();

						// The new controller waits for its connection from here; the
						// ConnectionManager gets the controller's listener and host objects and is
						// started before started is set.
						controller.state = PushToTalkController.ControllerState.WaitForTCP;

						ConnectionManager cm = controller.connection;
						if ( cm != null ){

							cm.stop();
							controller.connection = null;

						}

						cm = new ConnectionManager( ctx, controller.new ControllerListener(), controller.new ControllerHost() );
						controller.connection = cm;

						cm.start();
						
						started = true;
						
						updateState();

					}

					return;

				}

			}

		}

		shutdown();

	}
	
	/**
	 * Acts only on transitions out of CONNECTING: reaching CONNECTED re-hands the route to both
	 * workers, whose bluetooth config was held back until now, and falling to DISCONNECTED clears
	 * this manager's SCO request. For example, previous CONNECTING and new CONNECTED restarts both
	 * workers.
	 */
	public final void onScoStateChanged( Intent intent ){
		
		if ( intent != null ){
		
			int state = intent.getIntExtra( AudioManager.EXTRA_SCO_AUDIO_STATE, -1 );
			int prev = intent.getIntExtra( AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1 );
			
			scoState = state;
			
			if ( prev == AudioManager.SCO_AUDIO_STATE_CONNECTING ) {
				
				boolean reconnect = false;
				
				switch ( state ) {

					case AudioManager.SCO_AUDIO_STATE_CONNECTING: break;
					case AudioManager.SCO_AUDIO_STATE_CONNECTED: reconnect = true; break;
					case AudioManager.SCO_AUDIO_STATE_DISCONNECTED: stopBluetoothSco(); break;

				}
				
				if ( reconnect ){
					
					startTxThread();
					startRxThread();
					
				}
				
		  	}
			
		}
		
	}
	
	/**
	 * Registers one receiver instance under every start action; nothing happens without a context,
	 * with an empty action set, or when a receiver already exists.
	 */
	public final void registerStartReceiver(){

		if ( context != null )
			if ( talkStartReceiver == null )
				if ( !startActions.isEmpty() ){

					talkStartReceiver = new TalkStartReceiver();
					
					for ( String action : startActions ) 
						
						ContextCompat.registerReceiver(
							context,
							talkStartReceiver,				
							new IntentFilter( action ),
							Context.RECEIVER_EXPORTED
						);
					
				}				
		
	}

	public final void registerStopReceiver(){

		if ( context != null )
			if ( talkStopReceiver == null )
				if ( !stopActions.isEmpty() ){

					talkStopReceiver = new TalkStopReceiver();
					
					for ( String action : stopActions ) 
						
						ContextCompat.registerReceiver(
							context,
							talkStopReceiver,				
							new IntentFilter( action ),
							Context.RECEIVER_EXPORTED
						);
					
				}
		
	}
	
	/**
	 * Stops SCO only if this manager started it, so SCO opened elsewhere is left alone.
	 */
	public final void stopBluetoothSco() {
		
		if ( bluetoothScoStarted ){
			
			bluetoothScoStarted = false;
			
			AudioManager api = audioManager;
			if ( api != null )
				api.stopBluetoothSco();			
			
		}
		
	}
	
	/**
	 * Broadcasts only when a talker was actually shown, so repeated calls stay quiet.
	 */
	public final void clearTalker(){
		
		if ( ( currentTalker != null ) || ( secondaryTalker != null ) ) {
			
			currentTalker = null;
			secondaryTalker = null;
			
			talkerStart = 0;
			
			StringUtils.broadcastAction( context, "PushToTalkManager.PTT_CHANNEL_TALKER_CHANGE", null );
			
		}
		
	}
	
	/**
	 * Only runs while connected. It builds up to three candidates: the built-in mic with the
	 * configured recorder source, a bluetooth config when SCO is available off-call and the PTT
	 * client knows a headset device, and a wired or USB headset. Then it drops bluetooth during a
	 * call, picks by audioRouteMode, and starts or stops SCO to match.
	 */
	public final void updateAudioRoute(){

		if ( !connected )
			return;

		PttClient pttManager = pttButtonManager;

		// keys: 0 = built-in mic, 1 = wired headset, 2 = bluetooth

		HashMap<Integer,AudioDeviceConfig> devices = new HashMap<Integer,AudioDeviceConfig>();

		AudioManager mgr = audioManager;			
		AudioDeviceInfo[] audioDevices = ( mgr != null ) && ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) ? AudioDevices.getDevices( mgr ) : null;

		// Defaults to CAMCORDER, and any stored value outside the accepted sources below is also
		// replaced by CAMCORDER.
		int recorder = ServiceLocator.persistentConfig.readIntValue( AudioSource.CAMCORDER, context, "PushToTalkRecorderSource" );
		
		switch ( recorder ){
		
		case AudioSource.DEFAULT:
		case AudioSource.MIC:
		case AudioSource.CAMCORDER:
		case AudioSource.VOICE_RECOGNITION:
		case AudioSource.VOICE_COMMUNICATION:
		case AudioSource.UNPROCESSED:
			break;
		default:
			recorder = AudioSource.CAMCORDER;
			break;
		
		}
		
		int recordRate = this.recordRate;
		int playRate = this.playRate;
		
		devices.put( 0, new AudioDeviceConfig( 0, recorder, recordRate, null, AudioManager.STREAM_MUSIC, 1, playRate ) );
		
		AudioManager scoManager = audioManager;
		
		if ( scoManager != null )
			if ( scoManager.isBluetoothScoAvailableOffCall() )
				if ( pttManager != null ){

					BluetoothLinkManager linkManager = pttManager.linkManager;

					// Iterates a copy of the headset set rather than the live collection, and
					// breaks after the first device, so at most one bluetooth candidate exists; it
					// is added even when no matching AudioDeviceInfo is found, with a null device.
					for ( BluetoothDevice device : new HashSet<BluetoothDevice>( linkManager.headsetDevices ) ){

						AudioDeviceInfo btDevice = null;

						if ( audioDevices != null )
							if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){

								String address = device.getAddress();
								if ( address == null )
									address = "";
								
								String name = ( Build.VERSION.SDK_INT < Build.VERSION_CODES.R ) ? device.getName() : device.getAlias();
								if ( name == null )
									name = "";

								for ( AudioDeviceInfo info : audioDevices )
									if ( info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO )
										if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ){

											// From Android 9 the SCO device is matched by address;
											// before that only the product name can be compared,
											// against the device name or, from Android 11, its
											// alias.
											if ( address.equals( info.getAddress() ) ){

												btDevice = info;
												break;

											}

										} else {

											CharSequence productName = info.getProductName();

											if ( name.equals( productName != null ? productName.toString() : null ) ){

												btDevice = info;
												break;

											}

										}

							}

						devices.put( 2, new AudioDeviceConfig( 2, AudioSource.MIC, 8000, btDevice, AudioManager.STREAM_VOICE_CALL, 2, 16000 ) );

						break;

					}

				}

		AudioManager headsetManager = audioManager;

		AudioDeviceConfig wired = null;

		boolean hasWiredHeadset = false;

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

			AudioDeviceInfo headset = null;

			// Takes the first wired or USB headset listed; before Android 6 only isWiredHeadsetOn
			// is known, so that config carries no device.
			if ( audioDevices != null )
				for ( AudioDeviceInfo d : audioDevices )
						
					if ( 
							( d.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ) ||
							( d.getType() == AudioDeviceInfo.TYPE_USB_HEADSET ) 
					){

						hasWiredHeadset = true;
						headset = d;
								
						break;

					}

			if ( hasWiredHeadset )
				wired = new AudioDeviceConfig( 1, AudioSource.MIC, recordRate, headset, AudioManager.STREAM_MUSIC, 1, playRate );

		} else
			if ( headsetManager != null )
				if ( headsetManager.isWiredHeadsetOn() ){

					hasWiredHeadset = true;
					wired = new AudioDeviceConfig( 1, AudioSource.MIC, recordRate, null, AudioManager.STREAM_MUSIC, 1, playRate );

				}

		if ( wired != null )
			devices.put( 1, wired );

		AudioDeviceConfig mic = devices.get( 0 );
		AudioDeviceConfig bluetooth = devices.get( 2 );
		AudioDeviceConfig headset = devices.get( 1 );

		AudioDeviceConfig preferred = mic; 

		String state = phoneState;
		if ( state == null )
			state = "";

		// bluetooth is not used during a phone call

		if ( !state.equals( TelephonyManager.EXTRA_STATE_IDLE ) )
			bluetooth = null;
		
		switch ( audioRouteMode ){
		
		case 0:
		default:
			if ( headset == null ){
				
				if ( bluetooth != null )
					preferred = bluetooth;
				
			} else
				preferred = headset;
			break;
		case 1:
			break;
		case 2:
			if ( bluetooth != null )
				preferred = bluetooth;
			break;
		case 3:
			if ( headset != null )
				preferred = headset;
			break;
			
		}

		audioRoute = preferred;
		
		// A route whose sampleRate field is 2 needs SCO, started here once. The workers are re-fed
		// after 500 ms, and onScoStateChanged re-feeds them again if SCO connects later.
		if ( ( preferred != null ) && ( preferred.sampleRate == 2 ) ){

			AudioManager api = audioManager;
			if ( ( api != null ) && !bluetoothScoStarted ){

				bluetoothScoStarted = true;
				api.startBluetoothSco();

			}

			Handler handler = new Handler( Looper.getMainLooper() );
			
			handler.postDelayed( new Runnable() { public void run() {

				startTxThread();
				startRxThread();

			} }, 500 );

		} else {

			// Leaving a SCO route stops both workers before SCO itself is stopped.
			if ( bluetoothScoStarted ){

				PlaybackWorker w1 = txThread;
				if ( w1 != null )
					w1.stop();

				CaptureWorker w2 = rxThread;
				if ( w2 != null )
					w2.stop();

			}

			stopBluetoothSco();

		}

	}
	
	/**
	 * Needs the timer, so it does nothing while stopped. The previous pending switch is cancelled
	 * without a broadcast and one broadcast follows the new schedule; the delay is in milliseconds
	 * and defaults to 1000 when zero or negative.
	 */
	public final void scheduleChannelSwitch( String channel, int index, String password ){
		
		if ( timer != null ){

			cancelChannelSwitch( false );
			
			channelSwitchTask = new ChannelSwitchTask( index, channel, password );

			int delay = ServiceLocator.persistentConfig.readIntOrZero( context, "PushToTalkChannelSwitchDelay" );
			if ( delay <= 0 )
				delay = 1000;								

			timer.schedule( channelSwitchTask, delay );

			StringUtils.broadcastAction( context, "PushToTalkManager.PTT_CHANNEL_SWITCH_CHANGE", null );
			
		}
		
	}
	
	/**
	 * Available only when the tracking alarm is a LoneWorkerAlarm of type 8. setReady and the
	 * optional broadcast run only on a change, so a status equal to the current value does
	 * nothing.
	 */
	public final void updateAvailability( boolean notify ){
		
		TrackingService.SyncState status = ServiceLocator.trackingService.getAlarm();
		
		boolean v = ( status != null ) && ( ( (LoneWorkerAlarm) status ).type == 8 );
		
		boolean c = v != available;
		
		available = v;
		
		if ( c ) {
		 
			setReady( v );
			
			if ( notify )
				StringUtils.broadcastAction( context, "PushToTalkManager.PTT_AVAILABILITY_CHANGE", null );
			
		}
		
	}
	
	/**
	 * Ignored when unchanged. updateTalking runs first so acquiring follows the new value, then
	 * playback is enabled only when started, not recording and not ready, and the new value is
	 * sent to the server.
	 */
	public final void setReady( boolean value ) {
		
		if ( ready == value ) 
			return;
		
		ready = value;
		
		updateTalking();
				
		PlaybackWorker thread = txThread;
		if ( thread != null ){
			
			boolean playing = started && !recording && !this.ready;
			
			if ( thread.receiving != playing ){
				
				thread.receiving = playing;
				ThreadWaker.wakeWaitingThread( thread.thread );
				
			}
			
		}
		
		PushToTalkController c = client;
		if ( c != null ){
		
			PendingCall call = new PendingCall( (short) 13, value, null );
			
			ConnectionManager cm = c.connection;
			if ( cm != null )
				cm.send( call );
					
		}
		
	}
	
	/**
	 * Keeps only the application context; switching to a different one shuts the running session
	 * down first. A null context also clears audioManager, and initAudio then shuts down.
	 */
	public final void setContext( Context context ){
		
		Context applicationContext = ( context != null ) ? context.getApplicationContext() : null;
		
		Context current = this.context;
		if ( ( current != null ) && ( current != applicationContext ) )
			shutdown();
		
		this.context = applicationContext;
		
		audioManager = ( applicationContext != null ) ? (AudioManager) applicationContext.getSystemService( Context.AUDIO_SERVICE ) : null;
		
		initAudio();
		
	}
	
	/**
	 * The playback flag becomes enabled && !ready; the thread is woken only when the flag really
	 * changes.
	 */
	public final void updateTxEnabled( boolean enabled ){
		
		PlaybackWorker thread = txThread;
		if ( thread != null ){
			
			boolean playing = enabled && !ready;
			
			if ( thread.receiving != playing ){
				
				thread.receiving = playing;
				ThreadWaker.wakeWaitingThread( thread.thread );
				
			}
			
		}
		
	}
	
	/**
	 * Only the transition matters: a repeated true or false does nothing. Connecting picks the
	 * route before the workers are built so they start with it, replaces any old workers,
	 * activates the media session, re-requests acquisition when needed, empties every channel's
	 * member map and asks the server for the member lists. Disconnecting stops audio and SCO but
	 * leaves the controller running.
	 */
	public final void setConnected( boolean isConnected, DatagramSocket playbackSocket, DatagramSocket captureSocket ){
		
		if ( isConnected ){
			
			if ( !connected ){
				
				connected = true;
				
				updateAudioRoute();
				
				Context ctx = context;
				
				PlaybackWorker tx = txThread;
				if ( tx != null ){
					
					tx.stop();
					txThread = null;
					
				}
				
				txThread = new PlaybackWorker( ctx, client, playbackSocket );
				
				startTxThread();
				
				PlaybackWorker player = txThread;
				boolean playing = !ready;
				
				if ( player.thread == null ){
					
					player.receiving = playing;
					player.thread = new Thread( player );
					player.stopRequested = false;
					player.thread.start();
					
				}
				
				Context captureContext = context;
				
				CaptureWorker rx = rxThread;
				if ( rx != null ){
					
					rx.stop();
					rxThread = null;
					
				}
				
				rxThread = new CaptureWorker( captureContext, client, captureSocket );
				
				startRxThread();
				
				CaptureWorker capture = rxThread;
				
				if ( capture.thread == null ){
					
					capture.sending = false;
					capture.thread = new Thread( capture );
					capture.stopRequested = false;
					capture.thread.start();
					
				}
				
				MediaSession session = mediaSession;
				if ( session != null )
					session.setActive( true );
				
				if ( !talking && ( !autoPtt || !ready ) )
					updateState();
				
				else {
					
					// acquiring may still be true from before the link dropped; clearing it makes
					// setAcquiring see a change and send the start call on the new connection
					// instead of returning early.
					acquiring = false;
					
					setAcquiring( true );
					
				}
				
				ChannelRegistry registry = channelRegistry;
				
				synchronized( registry.channels ){
					
					for ( ChannelRegistry.ChannelState channelState : registry.channels.values() )
						channelState.members.clear();
					
				}
				
				// request the member lists of the channels
				
				PushToTalkController c = client;
				if ( c != null ){
					
					ChannelRegistry target = channelRegistry;
					
					NameList list = new NameList( 0 );
					list.names = members;
					
					// ChannelCallback fills the registry passed as target, so its replies go to
					// the registry current at send time.
					PendingCall call = new PendingCall( (short) 8, list, null );
					call.listener = new ChannelCallback( call, 0, target );
					
					ConnectionManager cm = c.connection;
					if ( cm != null )
						cm.send( call );
					
				}
				
			}
			
		} else if ( connected ){
			
			connected = false;
			recording = false;
			
			toggleState = null;
			audioRoute = null;
			
			MediaSession session = mediaSession;
			if ( session != null )
				session.setActive( false );
			
			PlaybackWorker tx = txThread;
			if ( tx != null ){
				
				tx.stop();
				txThread = null;
				
			}
			
			CaptureWorker rx = rxThread;
			if ( rx != null ){
				
				rx.stop();
				rxThread = null;
				
			}
			
			stopBluetoothSco();
			
			updateState();
			
		}
		
	}
	
	/**
	 * Order sets precedence: no connection wins over recording, and recording wins over acquiring.
	 */
	public final void updateState(){
		
		State newState;
		
		if ( !connected )
			newState = State.NotAvailable;
		else if ( recording )
			newState = State.Recording;
		else if ( acquiring )
			newState = State.QuietAcquiring;
		else
			newState = State.Quiet;
		
		if ( state != newState ){
			
			state = newState;
			
			StringUtils.broadcastAction( context, "PushToTalkManager.PTT_AVAILABILITY_CHANGE", null );
			
		}
		
	}
	
	/**
	 * Either Bluetooth PTT button starts talking on press and stops on release; other buttons and
	 * plain updates are ignored.
	 */
	public final PttClient.StateListener pttListener = new PttClient.StateListener() {

		@Override
		public final void onUpdate(){}

		@Override
		public final void onButton( PttClient.ButtonType type, boolean pressed ){
			
			switch ( type ){

			case PTT_1: 
			case PTT_2: {

				if ( pressed )
					startTalking();
				else
					stopTalking();

				break;

			}

			default: break;

			}

		}
		
	};
	
	/**
	 * Same press and release mapping for the USB PTT keys.
	 */
	public final UsbSubscription.Listener keyListener = new UsbSubscription.Listener() {

		@Override
		public final void onChanged(){}

		@Override
		public final void onButtonEvent( UsbSubscription.ButtonKind kind, boolean pressed ) {

			switch ( kind ){

			case PTT_1: 
			case PTT_2: {

				if ( pressed )
					startTalking();
				else
					stopTalking();

				break;

			}

			default: break;

			}

		}
		
	};
	
	public final class ScoStateReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive( Context context, Intent intent ) {

			onScoStateChanged( intent );

		}
		
	}
	
	/**
	 * A missing EXTRA_STATE stores null, which updateAudioRoute treats as not idle, so bluetooth
	 * is dropped until an idle state arrives.
	 */
	public final class PhoneStateReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive( Context context, Intent intent ) {

			String state = intent.getStringExtra( TelephonyManager.EXTRA_STATE );
			
			phoneState = state;

			updateAudioRoute();

			startTxThread();
			startRxThread();

		}
		
	}
	
	public final class AvailabilityReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive( Context context, Intent intent ) {

			updateAvailability( true );

		}
		
	}
	
	public final class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive( Context context, Intent intent ) {

			updateAudioRoute();

			startTxThread();
			startRxThread();

		}
		
	}
	
	public final class TalkStartReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive( Context context, Intent intent ) {

			startTalking();

		}
		
	}
	
	public final class TalkStopReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive( Context context, Intent intent ) {

			stopTalking();

		}
		
	}
	
	public final class NextChannelReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive( Context context, Intent intent ) {

			cycleChannel( PushToTalkManager.this, true );

		}
		
	}
	
	public final class PrevChannelReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive( Context context, Intent intent ) {

			cycleChannel( PushToTalkManager.this, false );

		}
		
	}

	/**
	 * A key-down in the extra starts talking and a key-up stops it; intents without a KeyEvent are
	 * ignored.
	 */
	public final class PttButtonReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive( Context context, Intent intent ) {

			String action = ( intent != null ) ? intent.getAction() : null;
			if ( action == null )
				action = "";

			if ( action.equals( "android.intent.action.PTT_BUTTON" ) ) {

				BaseBundle extras = intent.getExtras();

				Object extra = ( extras != null ) ? extras.get( "android.intent.extra.KEY_EVENT" ) : null;
				if ( extra instanceof KeyEvent ){

					int a = ( (KeyEvent)extra ).getAction();

					if ( a == KeyEvent.ACTION_DOWN ) 
						startTalking();

					else if ( a == KeyEvent.ACTION_UP ) 
						stopTalking();

				}

			}

		}

	}
	
	/**
	 * Runs on the Timer thread and simply releases, so talk started from a media key ends after
	 * the configured delay.
	 */
	public final class AutoReleaseTask extends TimerTask {

		@Override
		public final void run(){

			stopTalking();

		}
		
	}
	
	public final class ChannelSwitchTask extends TimerTask {

		public final int channelIndex;
		public final String channelName;
		public final String channelPassword;
		
		public ChannelSwitchTask( int index, String name, String password ){
			
			channelIndex = index;
			channelName = name;
			channelPassword = password;
			
		}
		
		/**
		 * Runs on the Timer thread and only posts switchNow, so the join happens on the main
		 * thread.
		 */
		@Override
		public final void run(){

			new Handler( Looper.getMainLooper() ).post( this::switchNow );

		}

		/**
		 * Acts only if this task is still the pending one. It clears the field and broadcasts,
		 * then joins with autoPtt off, unless the target equals the current channel, with null
		 * treated as empty on both sides.
		 */
		private void switchNow(){

			if ( channelSwitchTask == this ){

				channelSwitchTask = null;

				StringUtils.broadcastAction( context, "PushToTalkManager.PTT_CHANNEL_SWITCH_CHANGE", null );

				String activeChannel = currentChannel;
				if ( activeChannel == null )
					activeChannel = "";

				if ( !activeChannel.equals( channelName != null ? channelName : "" ) )
					joinChannel( channelName, channelPassword, false );

			}

		}
		
	}
	
	/**
	 * Headset hook and play/pause toggle talking and play the beep if it is idle; each start also
	 * schedules auto-release. Stop and pause end talk, or start it when idle. Play starts talk
	 * only when idle; play while already talking, and every other key, falls through to the
	 * default handling.
	 */
	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public final class MediaButtonCallback extends MediaSession.Callback {
		
		@Override
		public final boolean onMediaButtonEvent( Intent intent ) {
				
			BaseBundle extras = intent.getExtras();
			
			if ( extras != null ) {
				
				Object extra = extras.get( Intent.EXTRA_KEY_EVENT );
				
				if ( extra instanceof KeyEvent ) {
					
					KeyEvent e = (KeyEvent)extra;
					
					if ( e.getAction() == KeyEvent.ACTION_DOWN ) {
						
						int code = e.getKeyCode();
						
						switch ( code ) {
							
							case KeyEvent.KEYCODE_HEADSETHOOK:
							case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
								
								MediaPlayer player = beepPlayer;
								if ( ( player != null ) && !player.isPlaying() )
									player.start();									
								
								if ( talking )
									stopTalking();
									
								else{
									
									startTalking();
									
									scheduleAutoRelease( PushToTalkManager.this );
									
								}
								
								return true;
	
							case KeyEvent.KEYCODE_MEDIA_STOP:
							case KeyEvent.KEYCODE_MEDIA_PAUSE:
								
								if ( talking ){
									
									stopTalking();
									
									return true;
									
								}
								
								// fall through: start talking when idle
								
							case KeyEvent.KEYCODE_MEDIA_PLAY:
								
								if ( !talking ){
									
									startTalking();
									
									scheduleAutoRelease( PushToTalkManager.this );
								
									return true;
									
								}
							
							default:
								break; 							
							
						}
						
					}
					
				}
				
			}
			
			return super.onMediaButtonEvent( intent );
			
		}
		
	}
	
}
