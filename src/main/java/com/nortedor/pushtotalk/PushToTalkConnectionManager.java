/*
 * Connects the device to the push-to-talk server and takes it to the point where audio can flow.
 * start launches a ServerSyncTask, and the nested ServerSyncSettingProvider gives that task the
 * host and port from configuration, the command-code table and the server's RSA public key. When
 * the TCP session turns identified with service allowed, two UDP sockets are opened and a
 * ListenerAcknowledgmentTask starts. acknowledgeListeningPort then marks the state Ready and hands
 * both sockets to PushToTalkManager. Channel-lock and channel-registration requests are queued on
 * whichever sync task is current. Losing identification goes back to WaitForTCP.
 */
package com.nortedor.pushtotalk;

import com.nortedor.mpost.R;

import android.content.Context;
import android.util.Base64;

import com.nortedor.pushtotalk.command.implementation.sccAcknowledgeListeningPort;
import com.nortedor.pushtotalk.command.implementation.sccGiveUpToTalk;
import com.nortedor.pushtotalk.command.implementation.sccIdentify;
import com.nortedor.pushtotalk.command.implementation.sccKeepAlive;
import com.nortedor.pushtotalk.command.implementation.sccNotifyChannelChange;
import com.nortedor.pushtotalk.command.implementation.sccNotifyChannelLockGranted;
import com.nortedor.pushtotalk.command.implementation.sccNotifyChannelLockLost;
import com.nortedor.pushtotalk.command.implementation.sccNotifyTalkerChange;
import com.nortedor.pushtotalk.command.implementation.sccRegisterChannelChange;
import com.nortedor.pushtotalk.command.implementation.sccRegisterChannelChangeParameters;
import com.nortedor.pushtotalk.command.implementation.sccReset;
import com.nortedor.pushtotalk.command.implementation.sccWantToTalk;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ConnectAddress;
import com.nortedor.shared.connect.IConnectionListener;
import com.nortedor.shared.connect.IServerSyncSettingProvider;
import com.nortedor.shared.connect.ServerSyncTask;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.security.RsaBlockCipher;

import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.security.PublicKey;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PushToTalkConnectionManager {
	/**
	 * start sets WaitForTCP, setIdentified moves on to WaitForListenerAcknowledgment or Error,
	 * acknowledgeListeningPort sets Ready, and stop returns to Stopped.
	 */
	private enum ConnectionState {
		Stopped,
		WaitForTCP,
		Error,
		WaitForListenerAcknowledgment,
		WaitForOutputAcknowledgment,
		Ready
	}

	private final PushToTalkManager m_pttManager;
	/**
	 * Null before start and after stop; the command methods then drop their command, and its
	 * completion listener never runs.
	 */
	private ServerSyncTask m_pushToTalkSyncTask;
	private ConnectionState m_connectionState = ConnectionState.Stopped;

	/**
	 * Sends command 8 with the linked channel names; on a successful reply the result collection
	 * is passed to stateHolder.applyChannelStates.
	 */
	void registerFollowedChannels(PttChannelStatesHolder stateHolder, Collection<String> linkedChannels) {
		sccRegisterChannelChangeParameters commandParateres = new sccRegisterChannelChangeParameters(linkedChannels);
		ServerConnectionCommand command = new ServerConnectionCommand(
				(short)8,
				commandParateres);

		command.setCompletionListener(() -> {
			if (command.getSuccess()) {
				//noinspection unchecked
				stateHolder.applyChannelStates((Collection)command.getResult());
			}
		});

		// The field is read once so that the null check and the append use the same task even if
		// stop clears the field in between.
		ServerSyncTask syncTask = m_pushToTalkSyncTask;
		if (syncTask != null)
			syncTask.appendServerCommand(command);
	}

	/**
	 * Queues command 3 (mapped to sccWantToTalk); a grant is reported later through
	 * notifyChannelLockGranted, and this method itself returns false in every case.
	 */
	boolean requestChannelLock() {
		ServerConnectionCommand command = new ServerConnectionCommand(
				(short)3);

		command.setCompletionListener(() -> {
			if (command.getSuccess()) {
				Boolean result = (Boolean)command.getResult();
				// A null result counts as not granted.
				if (result != null && result)
					m_pttManager.notifyChannelLockGranted();
			}
		});

		ServerSyncTask syncTask = m_pushToTalkSyncTask;
		if (syncTask != null)
			syncTask.appendServerCommand(command);

		return false;
	}

	/**
	 * Queues command 5 (sccGiveUpToTalk) without a completion listener; returns false in every
	 * case.
	 */
	boolean giveUpChannelLock() {
		ServerConnectionCommand command = new ServerConnectionCommand(
				(short)5);

		ServerSyncTask syncTask = m_pushToTalkSyncTask;
		if (syncTask != null)
			syncTask.appendServerCommand(command);

		return false;
	}

	/**
	 * -1 means no id; it is reset to -1 whenever identification is lost.
	 */
	private int m_internalID = -1;
	int getInternalID() { return m_internalID; }

	/**
	 * Server UDP port used for the listener acknowledgment and the keep-alives; 0 until
	 * setChannelConnectionParameters.
	 */
	private int m_channelSendingPort = 0;
	int getChannelSendingPort() { return m_channelSendingPort; }

	/**
	 * AES key from which the playback task builds its decryption cipher.
	 */
	private byte[] m_channelAesSecretKey;
	byte[] getChannelAesSecretKey() { return m_channelAesSecretKey; }

	PushToTalkConnectionManager(PushToTalkManager pttManager) {
		m_pttManager = pttManager;
	}

	public void start(Context context) {
		// Tears down any previous sync task, acknowledgment task and sockets, so calling start
		// twice does not leak them.
		stop();

		m_connectionState = ConnectionState.WaitForTCP;
		startSyncTask(context);
	}

	public void stop() {
		stopSyncTask();
		// The acknowledgment task was given the input socket, so it is stopped before that socket
		// is closed.
		stopListenerAcknowledgmentTask();
		releaseUDPSockets();
		m_connectionState = ConnectionState.Stopped;
	}

	public PushToTalkManager getPttManager() { return m_pttManager; }

	private boolean m_tcpConnectionIdentified;
	private boolean m_serviceAllowed;

	/**
	 * Runs only when the identified flag really changes. Identified, allowed and in WaitForTCP:
	 * open sockets and start the acknowledgment, or go to Error. Identified but not allowed: full
	 * stop. Not identified: back to WaitForTCP with the sockets kept, since allocateUDPSockets
	 * replaces them on the next identification anyway.
	 */
	private void setIdentified(Context context, boolean identified) {
		if (identified) {
			if (m_serviceAllowed) {
				if (m_connectionState == ConnectionState.WaitForTCP) {
					if (allocateUDPSockets()) {
						m_connectionState = ConnectionState.WaitForListenerAcknowledgment;
						startListenerAcknowledgmentTask(context);
					} else
						m_connectionState = ConnectionState.Error;
				}
			} else {
				stop();
				// stop has just nulled both socket fields, so null sockets are passed here.
				m_pttManager.setReadyForService(false, m_inputSocket, m_outputSocket);
			}
		} else {
			stopListenerAcknowledgmentTask();
			m_internalID = -1;
			m_connectionState = ConnectionState.WaitForTCP;
			m_pttManager.setReadyForService(false, m_inputSocket, m_outputSocket);
		}
	}

	public void setInternalID(int value) { m_internalID = value; }

	/**
	 * startListenerAcknowledgmentTask copies the id and port by value, so they must be set before
	 * identification turns true for that task to see them.
	 */
	public void setChannelConnectionParameters(int sendingPort, byte[] secretKey) {
		m_channelSendingPort = sendingPort;
		m_channelAesSecretKey = secretKey;
	}

	public void acknowledgeListeningPort() {
		// Calls in any other state, including repeats after Ready, are ignored.
		if (m_connectionState == ConnectionState.WaitForListenerAcknowledgment) {
			stopListenerAcknowledgmentTask();
			m_connectionState = ConnectionState.Ready;
			m_pttManager.setReadyForService(true, m_inputSocket, m_outputSocket);
		}
	}

	/**
	 * Read only when identification turns true; a later change does not affect a connection that
	 * is already up.
	 */
	public void setServiceAllowed(boolean value) {
		m_serviceAllowed = value;
	}

	private ListenerAcknowledgmentTask m_listenerAcknowledgmentTask;

	private void startListenerAcknowledgmentTask(Context context) {
		stopListenerAcknowledgmentTask();

		String serverHost = Repository.getConfigurationManager().getString(context, "PushToTalkServerHost");
		m_listenerAcknowledgmentTask = new ListenerAcknowledgmentTask(m_inputSocket, m_internalID, m_channelSendingPort, serverHost);
		m_listenerAcknowledgmentTask.start();
	}

	private void stopListenerAcknowledgmentTask() {
		if (m_listenerAcknowledgmentTask != null) {
			m_listenerAcknowledgmentTask.stop();
			m_listenerAcknowledgmentTask = null;
		}
	}

	private void startSyncTask(Context context) {
		stopSyncTask();
		m_pushToTalkSyncTask = new ServerSyncTask(context, new ServerSyncSettingProvider(), new ServerConnectionListener());
		m_pushToTalkSyncTask.start();
	}

	private void stopSyncTask() {
		if (m_pushToTalkSyncTask != null) {
			m_pushToTalkSyncTask.stop();
			m_pushToTalkSyncTask = null;
		}
	}

	private DatagramSocket m_inputSocket;
	private DatagramSocket m_outputSocket;

	/**
	 * The no-argument constructor binds each socket to a free local port. Success needs both ports
	 * to be positive; after a SocketException or a bad port, both sockets are released, so the
	 * fields are never left half set.
	 */
	private boolean allocateUDPSockets() {
		releaseUDPSockets();

		boolean allRight = false;
		try {
			m_inputSocket = new DatagramSocket();
			m_outputSocket = new DatagramSocket();

			allRight = m_inputSocket.getLocalPort() > 0 && m_outputSocket.getLocalPort() > 0;
		} catch (SocketException ex) {
		}

		if (!allRight)
			releaseUDPSockets();

		return allRight;
	}

	private void releaseUDPSockets() {
		if (m_inputSocket != null) {
			m_inputSocket.close();
			m_inputSocket = null;
		}

		if (m_outputSocket != null) {
			m_outputSocket.close();
			m_outputSocket = null;
		}
	}

	public void setTcpConnectionIdentified(Context context, boolean identified) {
		// Repeating the same value does nothing, so setIdentified sees only transitions.
		if (identified != m_tcpConnectionIdentified) {
			m_tcpConnectionIdentified = identified;
			setIdentified(context, identified);
		}
	}

	/**
	 * Only looper ticks and closure are acted on; a closed connection counts as lost
	 * identification.
	 */
	private class ServerConnectionListener implements IConnectionListener {
		@Override
		public void onConnectionSucceed() { }

		@Override
		public void onConnectionFailed() { }

		@Override
		public void onConnectionLooperLoop() {
			m_pttManager.onConnectionLooperLoop();
		}

		@Override
		public void onConnectionClosed(Context context) {
			setTcpConnectionIdentified(context, false);
		}
	}

	private class ServerSyncSettingProvider implements IServerSyncSettingProvider {
		@Override
		public void fillAddress(Context context, ConnectAddress address) {
			if (address != null) {
				address.Host = Repository.getConfigurationManager().getString(context, "PushToTalkServerHost");
				address.Port = Repository.getConfigurationManager().getInt(context, "PushToTalkServerPort");
			}
		}

		@Override
		public Object getTag() {
			return PushToTalkConnectionManager.this;
		}

		@Override
		public Map<Short, ? extends ServerConnectionCommandImplementation> getCommandImplementations() {
			// A fresh map on each call. The codes match those sent by requestChannelLock (3),
			// giveUpChannelLock (5) and registerFollowedChannels (8); code 7 is missing from the
			// map and is returned separately as the secure-session code.
			Map<Short, ServerConnectionCommandImplementation> implementations = new HashMap<>();

			implementations.put((short)0, sccIdentify.getInstance());
			implementations.put((short)1, sccKeepAlive.getInstance());
			implementations.put((short)2, sccReset.getInstance());
			implementations.put((short)3, sccWantToTalk.getInstance());
			implementations.put((short)4, sccNotifyChannelLockGranted.getInstance());
			implementations.put((short)5, sccGiveUpToTalk.getInstance());
			implementations.put((short)6, sccAcknowledgeListeningPort.getInstance());
			implementations.put((short)8, sccRegisterChannelChange.getInstance());
			implementations.put((short)9, sccNotifyChannelChange.getInstance());
			implementations.put((short)10, sccNotifyTalkerChange.getInstance());
			implementations.put((short)11, sccNotifyChannelLockLost.getInstance());

			return implementations;
		}

		@Override
		public short getIdentifyCommandCode() {
			return 0;
		}

		@Override
		public short getKeepAliveCommandCode() {
			return 1;
		}

		@Override
		public short getStartSecureSessionCommandCode() {
			return 7;
		}

		@Override
		public PublicKey getServerPublicKey(Context context) {
			// Returns null without a context, and the catch below returns null on any read or
			// decode failure.
			if (context == null) return null;
			InputStream is = context.getResources().openRawResource(R.raw.pushtotalkserver_publickey);
			try {
				byte[] keyData;
				int count = is.available();
				keyData = new byte[count];
				is.read(keyData);
				is.close();
				String publicKeyString = Tools.Strings.fromUTF8(keyData).trim();
				StringBuilder sb = new StringBuilder();
				// skip PEM header/footer lines and join the base64 body
				for (String ss : publicKeyString.split("[\ufeff\n\r]")) {
					if (ss != null && !ss.startsWith("-----"))
						sb.append(ss);
				}

				return RsaBlockCipher.getPublicKey(Base64.decode(sb.toString(), Base64.DEFAULT));
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public boolean canAcceptCommands() {
			// Commands are accepted only while the TCP session is identified.
			return m_tcpConnectionIdentified;
		}
	}
}
