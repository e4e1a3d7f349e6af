/*
 * Receives encrypted Opus audio on a UDP socket on its own thread, decrypts and decodes each
 * packet and plays the PCM through an AudioTrack. The nested PlaybackContext owns the player, the
 * decoder and the buffers, and rebuilds them when the PttAudioSetting changes its sampling rate or
 * output usage or stream type. Other threads steer the loop through volatile fields (setting,
 * gain, playback flag, stop flag), which it reads on each pass; the 100 ms receive timeout limits
 * how long a change waits. When no packet has arrived for 5 s, a keep-alive datagram is sent to
 * the server's channel port.
 */
package com.nortedor.pushtotalk;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;

import com.nortedor.opus.OpusChannels;
import com.nortedor.opus.OpusDecoder;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.security.AesCtrStreamCipherCompat;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

final class PushToTalkPlaybackTask implements Runnable {
	/**
	 * Milliseconds, used both as the receive timeout and as the sleep after an I/O error.
	 */
	private static final int DELAY_SYNC_THREAD_WAIT = 100;

	private static final int m_channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private static final int m_audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private final Context m_context;

	private final PushToTalkConnectionManager m_pttConnectionManager;
	private final String m_serverHost;
	private final int m_serverPort;

	private final DatagramSocket m_inputSocket;

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

		try {
			// Without a timeout, receive could block forever and the stop flag would never be
			// checked; if the timeout can't be set, the socket is closed and the thread ends.
			m_inputSocket.setSoTimeout(DELAY_SYNC_THREAD_WAIT);
		} catch (SocketException exSoc) {
			m_inputSocket.close();
			return;
		}

		// The packet, the reader and packetData all share one 1024-byte array, so each receive
		// overwrites the last packet and decryption works on that same array.
		PlaybackContext pctx = new PlaybackContext();
		DatagramPacket packet = pctx.getDataPacket();
		Tools.Buffer.Reader packetReader = pctx.getInputDataReader();
		byte[] packetData = pctx.getInputData();

		// Consumed on the first loop pass, where it is handed to the decoder; 3.0 is the default.
		m_playbackGain = (double)Repository
				.getConfigurationManager()
				.getFloat(m_context, "PushToTalkDecoderGain", 3.0f);

		// preparing for keep alive
		byte[] aliveData = null;
		DatagramPacket alivePacket = null;
		try {
			Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
			// Keep-alive payload is a byte 2 followed by the 32-bit internal id; the id is read
			// once here, so a later change is not sent.
			writer.addInt8(2);
			writer.addInt32(m_pttConnectionManager.getInternalID());
			aliveData = writer.getBuffer();
			// If the host can't be resolved, alivePacket stays null and no keep-alives are sent.
			InetAddress serverAddress = InetAddress.getByName(m_serverHost);
			alivePacket = new DatagramPacket(aliveData, aliveData.length, serverAddress, m_serverPort);
		} catch (UnknownHostException exInet) {
		}

		int noDataReceivedTimeout = 0;
		AesCtrStreamCipherCompat cipher;

		cipher = new AesCtrStreamCipherCompat(true, m_pttConnectionManager.getChannelAesSecretKey());
		// This array is refilled from each packet's header before setIV.
		byte[] cipherIV = cipher.getIV();

		long nextAlive = System.currentTimeMillis() + 5000L;

		while (!m_stopRequested) {
			int dataSize = 0;

			// checking PTT setting
			pctx.applyPttAudioSetting(m_pttAudioSetting);
			if (m_playbackGain != null) {
				pctx.setDecoderGain(m_playbackGain);
				// Cleared after use, so a gain change is applied once.
				m_playbackGain = null;
			}

			try {
				m_inputSocket.receive(packet);
				nextAlive = System.currentTimeMillis() + 5000L;

				dataSize = packet.getLength();
				noDataReceivedTimeout = 0;
			} catch (SocketTimeoutException exToc) {
				// Counts consecutive 100 ms timeouts, capped at 65535 so it can't overflow; any
				// received packet resets it.
				final int MAX_IDLE_TIME = 65535;
				if (noDataReceivedTimeout < MAX_IDLE_TIME)
					noDataReceivedTimeout++;
			} catch (IOException exTmp) {
				if (!m_stopRequested)
					sleepThread(DELAY_SYNC_THREAD_WAIT);
			}

			if (m_stopRequested) break;

			// nextAlive is pushed back on each receive, so keep-alives go out only after 5 s
			// without incoming data.
			if (System.currentTimeMillis() >= nextAlive) {
				try {
					if (alivePacket != null) {
						alivePacket.setData(aliveData);
						m_inputSocket.send(alivePacket);
					}
					nextAlive = System.currentTimeMillis() + 5000L;
				} catch (IOException exAlv) {
				}
			}

			AudioTrack player = pctx.getPlayer();

			if (m_canPlayback && player != null) {
				if (dataSize > 0) {
					OpusDecoder decoder = pctx.getDecoder();
					short[] outputBuffer = pctx.getDecoderOutputBuffer();
					if (decoder != null && outputBuffer != null) {
						packetReader.reset();

						try {
							// Sequence number, timestamp and user id from the header make up the
							// IV; the payload is then copied to the start of packetData and
							// decrypted in place.
							int sequenceNumber = packetReader.peekInt32();
							int timestamp = packetReader.peekInt32();
							int userId = packetReader.pullUInt();

							dataSize = packetReader.pullBufferToBuffer(packetData, 0);

							// IV layout, big-endian: bytes 0-3 sequence, 4-7 timestamp, 8-11 user
							// id, 12-15 zero.
							initCipherIvWithPacketSetting(cipherIV, sequenceNumber, timestamp, userId);
							cipher.setIV(cipherIV);
							cipher.decryptInPlace(packetData, 0, dataSize);

							// From here dataSize holds the number of decoded samples in
							// outputBuffer, not bytes.
							dataSize = decoder.decode(packetData, dataSize);
							if (dataSize > 0)
								player.write(outputBuffer, 0, dataSize);
						} catch (IOException ex) {
						}
					}
					// The player is started after the first packet has been written.
					if (player.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
						try {
							player.play();
						} catch (Exception exTmp) {
						}
					}
				} else if (noDataReceivedTimeout >= 10) {
					if (player.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
						try {
							player.stop();
						} catch (Exception exTmp) {
						}
					}
				}
			} else {
				// With playback disabled, pausing and flushing drops any buffered audio instead of
				// playing it later.
				if (player != null) {
					if (player.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
						try {
							player.pause();
							player.flush();
						} catch (Exception exTmp) {
						}
					}
				}
			}
		}

		// Releases the player and decoder; on this path the socket is not closed.
		pctx.dispose();
	}

	private static void initCipherIvWithPacketSetting(byte[] buffer, int sequenceNumber, int timestamp, int userId) {
		fillBufferWithInt(buffer, sequenceNumber, 0);
		fillBufferWithInt(buffer, timestamp, 4);
		fillBufferWithInt(buffer, userId, 8);
		fillBufferWithInt(buffer, 0, 12);
	}

	/**
	 * Writes big-endian: value 0x01020304 at offset 4 gives buffer[4..7] = 01 02 03 04.
	 */
	private static void fillBufferWithInt(byte[] buffer, int value, int offset) {
		buffer[offset + 3] = (byte)(value & 0xff);
		buffer[offset + 2] = (byte)((value >>> 8) & 0xff);
		buffer[offset + 1] = (byte)((value >>> 16) & 0xff);
		buffer[offset] = (byte)((value >>> 24) & 0xff);
	}

	private static void sleepThread(long timeToSleep) {
		try {
			Thread.sleep(timeToSleep);
		} catch (InterruptedException ex) {
		}
	}

	private volatile boolean m_stopRequested;
	private volatile Thread m_syncThread;

	public void start() {
		// A second start while the thread exists does nothing; playback is enabled before the
		// thread runs.
		if (m_syncThread != null) return;

		m_canPlayback = true;
		m_syncThread = new Thread(this);
		m_stopRequested = false;
		m_syncThread.start();
	}

	/**
	 * Blocks in join until the loop notices the flag, which takes up to about one receive timeout.
	 * The setting is cleared, so a restarted thread has no player until setPttAudioSetting is
	 * called again.
	 */
	public void stop() {
		if (m_syncThread == null) return;

		m_stopRequested = true;
		m_canPlayback = false;

		if (m_syncThread.isAlive()) {
			synchronized (m_syncThread) {
				m_syncThread.notify();
			}
		}

		try {
			m_syncThread.join();
		} catch (InterruptedException ex) {
		}
		m_syncThread = null;

		m_stopRequested = false;
		m_pttAudioSetting = null;
	}

	private volatile PttAudioSetting m_pttAudioSetting;
	private volatile Double m_playbackGain;
	private volatile boolean m_canPlayback;

	void setPlayback(boolean canPlayback) {
		m_canPlayback = canPlayback;

		Tools.Threads.wakeUp(m_syncThread);
	}

	void setPttAudioSetting(PttAudioSetting pttAudioSetting) {
		m_pttAudioSetting = pttAudioSetting;

		Tools.Threads.wakeUp(m_syncThread);
	}

	void setPlaybackGain(double value) {
		// Taken up on the next loop pass and then cleared.
		m_playbackGain = value;
	}

	PushToTalkPlaybackTask(Context context, PushToTalkConnectionManager connectionManager, DatagramSocket inputSocket) {
		m_context = context;

		m_pttConnectionManager = connectionManager;

		m_inputSocket = inputSocket;

		// The port is read from the manager at construction, so the channel parameters must be set
		// before this task is created.
		m_serverHost = Repository.getConfigurationManager().getString(context, "PushToTalkServerHost");
		m_serverPort = connectionManager.getChannelSendingPort();
	}

	private class PlaybackContext {
		/**
		 * Datagrams longer than 1024 bytes are truncated to this buffer.
		 */
		private final byte[] m_inputData = new byte[1024];
		private final Tools.Buffer.Reader m_inputDataReader = new Tools.Buffer.Reader(m_inputData);
		private final DatagramPacket m_dataPacket = new DatagramPacket(m_inputData, m_inputData.length);

		private double m_decoderGain = 3.0;
		private void setDecoderGain(double value) {
			// The value is stored even with no decoder, so a decoder created later gets it in
			// setSamplingRate.
			if (value != m_decoderGain) {
				m_decoderGain = value;
				if (m_decoder != null)
					m_decoder.setGain(value);
			}
		}

		private void applyPttAudioSetting(PttAudioSetting setting) {
			if (setting != null) {
				setSamplingRate(setting.getOutputSamplingRate());

				if (m_player != null) {
					// A player is rebuilt when its sample rate differs or, from Android 10 on, its
					// usage differs; on older versions the stream type is compared instead.
					boolean resetPlayer = m_player.getSampleRate() != setting.getOutputSamplingRate();

					AudioAttributes attributes;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						attributes = m_player.getAudioAttributes();
						if (attributes != null) {
							resetPlayer |= attributes.getUsage() != setting.getOutputUsage();
						}
					}
					else
						resetPlayer |= m_player.getStreamType() != setting.getOutputStreamType();

					if (resetPlayer) {
						try {
							m_player.pause();
							m_player.flush();
							m_player.stop();
						} catch (Exception ex) {
						}

						try {
							m_player.release();
						} catch (Exception ex) {
						}
						m_player = null;
					}
				}

				// Reached on the first setting, after a reset above, or after setSamplingRate
				// disposed the old player because the rate changed.
				if (m_player == null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						final AudioAttributes audioAttributes = new AudioAttributes.Builder()
								.setUsage(setting.getOutputUsage())
								.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
								.build();

						m_player = new AudioTrack.Builder()
								.setAudioAttributes(audioAttributes)
								.setAudioFormat(new AudioFormat.Builder()
										.setEncoding(m_audioFormat)
										.setSampleRate(m_samplingRate)
										.setChannelMask(m_channelConfig)
										.build())
								.setBufferSizeInBytes(m_audioTrackBufferSize)
								.build();
					} else {
						m_player = new AudioTrack(setting.getOutputStreamType(), m_samplingRate,
												  m_channelConfig, m_audioFormat, m_audioTrackBufferSize,
												  AudioTrack.MODE_STREAM);
					}

					m_player.setStereoVolume(1f, 1f);
				}
			} else
				setSamplingRate(0);
		}

		private int m_samplingRate;
		private AudioTrack m_player;
		private OpusDecoder m_decoder;
		private short[] m_decoderOutputBuffer;
		private int m_audioTrackBufferSize;

		private AudioTrack getPlayer() { return m_player; }
		private OpusDecoder getDecoder() { return m_decoder; }

		private byte[] getInputData() { return m_inputData; }
		private DatagramPacket getDataPacket() { return m_dataPacket; }
		private Tools.Buffer.Reader getInputDataReader() { return m_inputDataReader; }

		private short[] getDecoderOutputBuffer() { return m_decoderOutputBuffer; }

		/**
		 * A rate change disposes the player and decoder, then builds a mono decoder at the Opus
		 * rate PttHelper derives. The track buffer is twice the larger of the minimum buffer and
		 * the decoder output in bytes: a 1280-byte minimum with 960 shorts of output (1920 bytes)
		 * gives 3840.
		 */
		private void setSamplingRate(int value) {
			if (value != m_samplingRate) {
				dispose();

				m_samplingRate = value;

				if (m_samplingRate > 0) {
					int size = AudioTrack.getMinBufferSize(value, m_channelConfig, m_audioFormat);

					m_decoder = new OpusDecoder(PttHelper.getOpusSamplingRate(m_samplingRate), OpusChannels.Mono);
					m_decoder.setGain(m_decoderGain);

					m_decoderOutputBuffer = m_decoder.getOutputBuffer();

					m_audioTrackBufferSize = Math.max(size, m_decoderOutputBuffer != null ? m_decoderOutputBuffer.length * 2 : 0) * 2;
				}
			}
		}

		/**
		 * Leaves m_samplingRate untouched, so callers that change the rate must set it afterwards,
		 * as setSamplingRate does.
		 */
		private void dispose() {
			if (m_player != null) {
				try {
					m_player.pause();
					m_player.flush();
					m_player.stop();
				} catch (Exception ex) {
				}

				try {
					m_player.release();
				} catch (Exception ex) {
				}
				m_player = null;
			}

			if (m_decoder != null) {
				m_decoder.dispose();
				m_decoder = null;
			}

			m_decoderOutputBuffer = null;
			m_audioTrackBufferSize = 0;
		}
	}
}
