package com.nortedor.shared.connect;

import android.content.Context;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.protocol.ServerConnectionProtocol;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncoming;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Vector;

//Contains all the data associated with the synchronization process for an unique connection to the 
//server.
public class ServerConnectionContext {

	// Android application context
	private final Context m_context;
	// Server settings provider
	private final IServerSyncSettingProvider m_settingProvider;
	// Command codes used by the connection
	private final short m_startSecureSessionCommandCode;
	private final short m_identifyCommandCode;
	private final short m_keepAliveCommandCode;
	// Server connection protocol handler
	private final ServerConnectionProtocol m_protocol;
	// Secure session
	private SecureSessionState m_secureSession;
	// Stores the current transmitted command and its corresponding incoming
	// response. Only one at a time is running.
	private ServerConnectionCommand m_currentCommand = null;
	private ServerConnectionIncoming m_currentIncoming = null;
	// The incoming data buffer.
	private byte[] m_inputBuffer = new byte[0];
	// The outgoing messages queue.
	private Vector<ServerConnectionOutgoing> m_outgoingMessages = new Vector<ServerConnectionOutgoing>();
	// The commands queue.
	private Vector<ServerConnectionCommand> m_commands = new Vector<ServerConnectionCommand>();
	// The preferred delay, in seconds, between keep alive requests.
	private int m_keepAliveDelay = 0;
	// Indicates at what time the next keep alive should be sent.
	private long m_nextKeepAliveTimeMillis = 0;
	// Stores whatever the server accepts deflate format and if it can be used
	private boolean m_serverAcceptsDeflate = false;
	private int m_deflateBufferSizeThreshold = 0;
	// Used internally to keep track of the mandatory keep alive periods
	private int m_mandatoryKeepAliveDelay = 0;
	private long m_nextMandatoryKeepAliveTimeMillis = 0;
	// Connection state flags
	private volatile boolean m_attemptingConnection = false;
	private volatile boolean m_connected = false;
	private boolean m_synchronizing = false;
	// If true, the next iteration should close the current connection (only)
	private boolean m_shouldCloseConnection = false;
	// Next time where connection should be retried
	private long m_nextConnectionTimeMillis = 0;
	// Next time where a context reset should be requested on the server
	private long m_resetRequestTimeMillis = 0;
	// The connection socket to server
	private Socket m_socketConnection = null;
	// The output stream to write data to the current socket
	private OutputStream m_output = null;
	// The input stream from the current socket
	private InputStream m_input = null;
	// The event listener for connection state updates
	private final IConnectionListener m_connectionListener;

	// Constructor.
	public ServerConnectionContext(Context context, IServerSyncSettingProvider settingProvider,
			IConnectionListener connectionListener) {
		m_context = context;
		if (settingProvider != null) {
			m_settingProvider = settingProvider;
		} else {
			throw new IllegalArgumentException("settingProvider must not be null");
		}
		m_startSecureSessionCommandCode = settingProvider.getStartSecureSessionCommandCode();
		m_identifyCommandCode = settingProvider.getIdentifyCommandCode();
		m_keepAliveCommandCode = settingProvider.getKeepAliveCommandCode();
		m_protocol = new ServerConnectionProtocol(settingProvider.getCommandImplementations(),
				m_startSecureSessionCommandCode);
		m_connectionListener = connectionListener;
		// The secure session is given this context while it is still being built. Every field it
		// could read through the getters is already assigned by this point.
		m_secureSession = new SecureSessionState(this, settingProvider);
	}

	// Gets the Android application context
	public Context getAndroidContext() {
		return m_context;
	}

	// Gets the server settings provider
	public IServerSyncSettingProvider getSettingProvider() {
		return m_settingProvider;
	}

	// Gets the secure session state
	public SecureSessionState getSecureSessionState() {
		return m_secureSession;
	}

	// Appends data to be transmitted to the server
	public void addOutgoing(ServerConnectionOutgoing outgoing) {
		m_outgoingMessages.addElement(outgoing);
	}

	// Sets the preferred delay between keep alive requests sent to the server.
	public void setKeepAliveDelay(int delay) {
		m_keepAliveDelay = delay;
	}

	// Sets the required delay between keep alive requests sent to the server.
	public void setMandatoryKeepAliveDelay(int delay) {
		// A negative delay is stored as 0. checkKeepAlive only uses the mandatory deadline when
		// this value is above 0, so 0 turns that check off.
		m_mandatoryKeepAliveDelay = Math.max(delay, 0);
	}

	// Sets the next keep alive request sent to the server.
	public void setNextKeepAlive(long time) {
		m_nextKeepAliveTimeMillis = time;
	}

	// Sets the POSIX reset time requested by the server.
	public void setPosixResetRequest(long time) {
		m_resetRequestTimeMillis = time;
	}

	// Sets the compression settings.
	public void setCompressionSettings(boolean aaccepted, int threshold) {
		m_serverAcceptsDeflate = aaccepted;
		m_deflateBufferSizeThreshold = threshold;
	}

	// Notifies the context that a protocol error has occurred.
	public boolean protocolError() {
		terminateSyncTask();
		return false;
	}

	// When called, this immediately terminates the current processing task. It
	// closes the socket, the connection
	// and frees all the data in the current context.
	public void terminateSyncTask() {
		closeConnection();
		cancelPendingCommands();
		resetContext();
	}

	// Performs a synchronization task.
	void processSyncTask() {
		// Steps run in this order so that data read in this pass is dispatched before any new
		// command starts, and messages queued by the earlier steps are written at the end of the
		// same pass. A false return from any of the first three steps skips the rest.
		if (!initConnection()) {
			return;
		}

		if (!checkInputData()) {
			return;
		}

		if (!dispatchInputData()) {
			return;
		}

		checkKeepAlive();

		processQueuedCommands();

		sendOutputBuffers();
	}

	// Appends a new command at the end of the queue.
	void appendCommand(ServerConnectionCommand cmd) {
		m_commands.addElement(cmd);
	}

	// Gets a value indicating wheter or not the connection is established.
	boolean isConnected() {
		return m_connected;
	}

	// Notifies the login task must be performed before any other tasks to
	// identify this client to the server.
	void shouldIdentify() {
		setNextCommand(new ServerConnectionCommand(m_identifyCommandCode));
	}

	// Notifies that the secure session handshake has failed.
	void failSecureSessionHandshake() {
		terminateSyncTask();
		// This must come after terminateSyncTask, because resetContext sets the retry time to 0.
		// The next connect attempt then waits 30000 ms.
		m_nextConnectionTimeMillis = new Date().getTime() + 1000 * 30;
	}

	// Notifies the server context should disconnect from the server.
	void shouldCloseConnection() {
		if (m_socketConnection != null) {
			// The close is deferred: initConnection performs it at the start of the next pass.
			// Nothing is flagged while no socket exists.
			m_shouldCloseConnection = true;
		}
	}

	// Gets a value indicating wheter or not the connection is in progress.
	boolean isAttemptingConnection() {
		return m_attemptingConnection;
	}

	// Notifies that the task has new messages to be transmitted to the server,
	// but the connection isn't established.
	void shouldTryToConnect() {
		if (m_socketConnection == null) {
			// A retry time of 0 lets the next initConnection attempt a connect at once. It still
			// waits for any server reset time and for an available network.
			m_nextConnectionTimeMillis = 0;
		}
	}

	// Gets a value indicating wheter or not this connection is currently
	// processing a message.
	boolean hasCurrentCommand() {
		return m_currentCommand != null;
	}

	// Blocking read from the server if there is an opened socket.
	void blockRead() {
		if (m_input != null) {
			// Reads at most 1024 bytes per call. The 100 ms socket timeout set at connect time
			// bounds how long this call can block.
			final byte[] incomingData = new byte[1024];
			final int count;
			try {
				count = m_input.read(incomingData);
				if (count < 0) {
					terminateSyncTask();
				} else if (count > 0) {
					// The buffer is trimmed to the received count before decryption, so unused
					// array bytes are never decrypted.
					byte[] inputBuffer = Tools.Buffer.resizeBuffer(incomingData, count);
					byte[] data = m_secureSession.decrypt(inputBuffer);
					byte[] concat = Tools.Buffer.concatBuffers(m_inputBuffer, data);
					m_inputBuffer = concat;
				}
			} catch (SocketTimeoutException e) {
				// Simply ignore.
			} catch (IOException e) {
				terminateSyncTask();
			}
		}
	}

	// Adds the specified command at the beginning of the queue.
	private void setNextCommand(ServerConnectionCommand cmd) {
		m_commands.insertElementAt(cmd, 0);
	}

	// Immediately cancels all requests and notify them accordingly
	private void cancelPendingCommands() {
		if (m_currentCommand != null) {
			// Passing true marks the command as cancelled. The queues themselves are only cleared
			// later by resetContext.
			m_currentCommand.notifyCompletion(true);
		}
		for (int i = m_commands.size() - 1; i >= 0; i--) {
			m_commands.elementAt(i).notifyCompletion(true);
		}
	}

	// Transmits all the pending outgoing messages, if any, and pushes back
	// the next keep-alive if one is scheduled.
	private boolean sendOutputBuffers() {
		if (m_output == null) {
			return false;
		}

		if (!m_outgoingMessages.isEmpty()) {

			while (m_outgoingMessages.size() > 0) {
				ServerConnectionOutgoing target = m_outgoingMessages.elementAt(0);
				// The message leaves the queue before it is written. After a failure it is not
				// retried, and the rest of the queue is dropped when the context resets.
				m_outgoingMessages.removeElementAt(0);
				ServerConnectionCommand command = target.getCommand();
				byte[] finalBuffer = target.getOutputBuffer();
				try {
					// Compression runs before encryption because it reads and rewrites the plain
					// 5-byte header.
					finalBuffer = compressOutputBuffer(finalBuffer);
					finalBuffer = m_secureSession.encrypt(finalBuffer);
					m_output.write(finalBuffer);
					if (command != null) {
						command.setLastActionTime(System.currentTimeMillis());
					}
				} catch (Exception e) {
					return protocolError();
				}
			}

			// Any outgoing traffic only ever postpones the keep-alive, never brings it forward.
			// With a delay of 30 and a keep-alive due in 10 s, it moves to now + 30000 ms.
			if (m_nextKeepAliveTimeMillis != 0 && m_keepAliveDelay > 0) {
				long timeMillis = System.currentTimeMillis() + m_keepAliveDelay * 1000L;
				if (timeMillis > m_nextKeepAliveTimeMillis) {
					setNextKeepAlive(timeMillis);
				}
			}
		}
		return true;
	}

	// Compress an outgoing buffer to save bandwidth
	private byte[] compressOutputBuffer(byte[] outgoingBuffer) {
		// compress output buffer if allowed and big enough
		if (outgoingBuffer == null) {
			return outgoingBuffer;
		}
		if (!m_serverAcceptsDeflate) {
			return outgoingBuffer;
		}
		// With a threshold of 0, every non-null buffer is a candidate once the server accepts
		// deflate.
		if (outgoingBuffer.length < m_deflateBufferSizeThreshold) {
			return outgoingBuffer;
		}
		// Perform deflate operation on data without the 5-byte header.
		// Binary type will be changed to indicate the packet is compressed
		byte[] data = Tools.Buffer.removeBuffer(outgoingBuffer, 5);
		byte[] deflatedData = Tools.Compression.ZLib.deflate(data);
		if (deflatedData == null) {
			return outgoingBuffer;
		}
		// If deflate inefficient, don't use it (at least 1/8 reduction or the
		// threshold amount)
		if (deflatedData.length < (data.length * 7) / 8 || (data.length - deflatedData.length) >= m_deflateBufferSizeThreshold) {
			// Allocate new buffer and copy data
			byte[] header = Tools.Buffer.peekBuffer(outgoingBuffer, 5);
			outgoingBuffer = Tools.Buffer.concatBuffers(header, deflatedData);
			// Update data length
			int newLength = deflatedData.length + 5;
			// The header length is 24-bit big-endian in bytes 2 to 4 and includes the 5 header
			// bytes. For example, 70000 (0x011170) is stored as 0x01, 0x11, 0x70. Bits above 24
			// are dropped.
			outgoingBuffer[4] = (byte) (newLength & 0xff);
			outgoingBuffer[3] = (byte) ((newLength & 0xffffff) >> 8 & 0xff);
			outgoingBuffer[2] = (byte) ((newLength & 0xffffff) >> 16 & 0xff);
			// Update binary type to indicate it's compressed
			outgoingBuffer[0] |= 0x40;
		}
		return outgoingBuffer;
	}

	// Process the queued commands.
	private void processQueuedCommands() {

		if (m_currentCommand != null) {
			// Fail safe: if the current command has had no activity for more
			// than 1 minute, we fail and close everything.
			if (System.currentTimeMillis() > m_currentCommand.getLastActionTime() + 1000 * 60) {
				terminateSyncTask();
				return;
			}
		}

		// Commands that the protocol finishes at once are completed in the same loop. The first
		// one still pending stays current and blocks the queue until its reply arrives or the
		// timeout hits.
		while (m_currentCommand == null && m_commands.size() > 0) {
			m_currentCommand = m_commands.elementAt(0);
			m_commands.removeElementAt(0);
			m_currentCommand.setStartTime((new Date()).getTime());

			if (m_protocol.processCommand(this, m_currentCommand)) {
				m_currentCommand.notifyCompletion(false);
				m_currentCommand = null;
			}
		}
		setSynchronizing(m_currentCommand != null);
	}

	// Checks if there is data coming from the server and appends it to the
	// input buffer.
	private boolean checkInputData() {
		try {
			// Reading only what is reported available keeps this step from blocking. When nothing
			// is available, the pass goes on.
			int available = m_input.available();
			if (available == 0) {
				return true;
			}
			byte[] inputBuffer = new byte[available];
			int count = m_input.read(inputBuffer);
			inputBuffer = Tools.Buffer.resizeBuffer(inputBuffer, count);
			byte[] data = m_secureSession.decrypt(inputBuffer);
			byte[] concat = Tools.Buffer.concatBuffers(m_inputBuffer, data);
			m_inputBuffer = concat;
		} catch (SocketTimeoutException e) {
			// Simply ignore.
		} catch (IOException e) {
			terminateSyncTask();
			return false;
		}
		return true;
	}

	// Process incoming data.
	private boolean feedIncoming(ServerConnectionIncoming incoming) {
		if (incoming != null && incoming.canAcceptData()) {
			int len = incoming.getMissingDataLength();
			byte[] data = Tools.Buffer.peekBuffer(m_inputBuffer, len);
			m_inputBuffer = Tools.Buffer.removeBuffer(m_inputBuffer, len);
			incoming.appendData(data);
			return true;
		}
		return false;
	}

	// Process the current incoming message and sets the last active time.
	private void processCurrentIncoming() {
		if (m_currentIncoming == null) {
			return;
		}
		if (m_protocol.processIncoming(this, m_currentIncoming)) {
			// Only a finished reply completes the current command. A server request that finishes
			// in between leaves the command running.
			if (m_currentCommand != null && m_currentIncoming == m_currentCommand.getIncomingReply()) {
				m_currentCommand.notifyCompletion(false);
				m_currentCommand = null;
			}
			m_currentIncoming = null;
		} else {
			// A partially received reply refreshes the activity time used by the one-minute
			// timeout.
			if (m_currentCommand != null && m_currentIncoming == m_currentCommand.getIncomingReply()) {
				long timeMillis = (new Date()).getTime();
				m_currentCommand.setLastActionTime(timeMillis);
			}
		}
	}

	// Dispatches the buffered incoming data.
	private boolean dispatchInputData() {
		while (true) {
			if (m_inputBuffer.length <= 0) {
				break;
			}
			if (m_currentIncoming != null) {
				if (!feedIncoming(m_currentIncoming)) {
					return protocolError();
				}
				processCurrentIncoming();
				continue;
			}

			// A whole 5-byte header must be buffered before it can be classified. A partial header
			// waits for more data.
			if (m_inputBuffer.length < 5) {
				break;
			}

			// Server requests are checked before replies to the current command. The header is
			// removed only after an incoming object has been built from it.
			if (ServerConnectionIncomingRequest.isRequestBuffer(m_inputBuffer)) {
				m_currentIncoming = ServerConnectionIncomingRequest.getRequest(m_protocol, m_inputBuffer);
				if (m_currentIncoming == null) {
					return protocolError();
				}
				m_inputBuffer = Tools.Buffer.removeBuffer(m_inputBuffer, 5);
				processCurrentIncoming();
				continue;
			}

			if (m_currentCommand != null && m_currentCommand.acceptReplyHeader(m_protocol, m_inputBuffer)) {
				m_currentIncoming = m_currentCommand.getIncomingReply();
				m_inputBuffer = Tools.Buffer.removeBuffer(m_inputBuffer, 5);
				processCurrentIncoming();
				continue;
			}

			// A header that is neither a request nor the reply expected by the current command
			// ends the whole session.
			return protocolError();
		}
		return true;
	}

	// Checks the next keep alive request based on the delay specified by the
	// server.
	private void checkKeepAlive() {
		// Keep-alive stays off until both values are non-zero. resetContext zeroes both on every
		// reset.
		if (m_nextKeepAliveTimeMillis != 0 && m_keepAliveDelay != 0) {
			long timeMillis = System.currentTimeMillis();

			boolean shouldSendKeepAlive = timeMillis >= m_nextKeepAliveTimeMillis;
			if (!shouldSendKeepAlive && m_mandatoryKeepAliveDelay > 0) {
				shouldSendKeepAlive = timeMillis >= m_nextMandatoryKeepAliveTimeMillis;
			}

			if (shouldSendKeepAlive) {
				// A keep-alive is queued only when the queue is empty, so they never pile up. The
				// next deadline advances from the previous one, not from now: due at T with a
				// delay of 30 gives T + 30000.
				if (m_commands.isEmpty()) {
					appendCommand(new ServerConnectionCommand(m_keepAliveCommandCode));
					m_nextMandatoryKeepAliveTimeMillis = timeMillis + m_mandatoryKeepAliveDelay * 1000L;
					setNextKeepAlive(m_nextKeepAliveTimeMillis + m_keepAliveDelay * 1000L);
				}
			}
		}
	}

	// This should be called when everything is cancelled and the context should
	// restart from a fresh state.
	private void resetContext() {
		m_keepAliveDelay = 0;
		m_nextKeepAliveTimeMillis = 0;
		m_mandatoryKeepAliveDelay = 0;
		m_nextMandatoryKeepAliveTimeMillis = 0;
		m_nextConnectionTimeMillis = 0;
		m_resetRequestTimeMillis = 0;
		m_serverAcceptsDeflate = false;
		m_deflateBufferSizeThreshold = 0;
		m_outgoingMessages = new Vector<ServerConnectionOutgoing>();
		m_commands = new Vector<ServerConnectionCommand>();
		m_currentCommand = null;
		m_currentIncoming = null;
		m_inputBuffer = new byte[0];
		m_secureSession.reset();
		setSynchronizing(false);
	}

	// Performs the connection initialization and queues the secure session
	// handshake.
	private boolean initConnection() {
		// The close requested by shouldCloseConnection happens here, before any reconnect check.
		if (m_shouldCloseConnection) {
			m_shouldCloseConnection = false;
			terminateSyncTask();
		}

		long timeMillis = (new Date()).getTime();
		if (m_socketConnection == null) {

			// No connect is attempted until the server-requested reset time has passed.
			if (m_resetRequestTimeMillis < timeMillis) {
				if (m_nextConnectionTimeMillis < timeMillis) {
					if (Tools.Android.isNetworkAvailable(m_context)) {
						try {
							cancelPendingCommands();
							resetContext();

							ConnectAddress address = new ConnectAddress();
							m_settingProvider.fillAddress(m_context, address);

							m_attemptingConnection = true;
							m_socketConnection = new Socket();
							// The connect times out after 10 s. The flag is volatile so other
							// threads can see it while connect blocks.
							m_socketConnection.connect(new InetSocketAddress(address.Host, address.Port), 10000);
							m_attemptingConnection = false;

							m_output = m_socketConnection.getOutputStream();
							m_input = m_socketConnection.getInputStream();
							m_socketConnection.setSoTimeout(100);

							// Inserted at the front, so the secure session handshake runs before
							// anything already queued.
							setNextCommand(new ServerConnectionCommand(m_startSecureSessionCommandCode));

							setConnected(true);

							// After 24 hours, an idle connection is closed by the branch below. A
							// busy one gets 5 more minutes.
							m_nextConnectionTimeMillis = timeMillis + (60 * 60 * 1000 * 24);

							if (m_connectionListener != null) {
								m_connectionListener.onConnectionSucceed();
							}
						} catch (Exception e) {
							m_attemptingConnection = false;

							cancelPendingCommands();

							m_socketConnection = null;
							m_output = null;
							m_input = null;

							setConnected(false);

							// After a failed connect, the next attempt is 5 s later.
							m_nextConnectionTimeMillis = (new Date()).getTime() + 5000;

							if (m_connectionListener != null) {
								m_connectionListener.onConnectionFailed();
							}
						}
					} else {
						m_nextConnectionTimeMillis = timeMillis + 5000;
					}
				} else {
					// Cap the next connection attempt at 2 minutes from now.
					if (m_nextConnectionTimeMillis > timeMillis + 1000 * 60 * 2) {
						m_nextConnectionTimeMillis = timeMillis + 1000 * 60 * 2;
					}
				}
			} else {
				if (m_resetRequestTimeMillis > timeMillis + (1000 * 60 * 60 * 1)) {
					// Cap the reset request at 1 hour from now.
					m_resetRequestTimeMillis = timeMillis + (1000 * 60 * 60 * 1);
				}
			}

		} else {
			if (m_nextConnectionTimeMillis < timeMillis) {
				if (m_currentCommand != null || m_currentIncoming != null || !m_commands.isEmpty()) {
					if (m_nextConnectionTimeMillis + 5 * 60 * 1000 < timeMillis) {
						terminateSyncTask();
					}
				} else {
					terminateSyncTask();
				}
			}
		}
		// A false return stops the current pass.
		return m_socketConnection != null;
	}

	// Properly closes and removes any existing connection.
	private void closeConnection() {
		if (m_input != null) {
			try {
				m_input.close();
			} catch (IOException e) {
			}
			m_input = null;
		}

		if (m_output != null) {
			try {
				m_output.close();
			} catch (IOException e) {
			}
			m_output = null;
		}

		if (m_socketConnection != null) {
			try {
				m_socketConnection.close();
			} catch (IOException e) {
			}
			m_socketConnection = null;
			// The listener hears about a close only when a socket actually existed.
			if (m_connectionListener != null) {
				m_connectionListener.onConnectionClosed(m_context);
			}
		}

		setConnected(false);
	}

	// Sets a value indicating the current connection state.
	private void setConnected(boolean value) {
		if (m_connected == value)
			return;
		m_connected = value;
	}

	// Sets a value indicating the synchronization state.
	private void setSynchronizing(boolean value) {
		if (m_synchronizing == value)
			return;
		m_synchronizing = value;
	}
}
