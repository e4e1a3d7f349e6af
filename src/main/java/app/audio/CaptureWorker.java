/*
 * Runs a capture loop on its own thread that turns microphone audio into encrypted UDP voice
 * packets. Each pass of run() first applies the volatile pendingConfig: CaptureState.configure
 * rebuilds the Opus encoder and buffers for the requested rate, and the AudioRecord is dropped and
 * rebuilt if its source, rate or preferred device no longer match. While sending is set, one frame
 * of PCM is read and encoded, then passed through AesEcbKeystreamCipher with a counter built from
 * channel, session and sequence number, framed with a ByteWriter and sent on the shared socket.
 * When sending is clear the recorder is stopped and the loop polls every 100 ms, and the finally
 * block frees the native encoder and recorder once stopRequested ends the loop.
 */
package app.audio;

import app.util.ByteArrayUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.bus.AesEcbKeystreamCipher;
import app.opus.ChannelMode;
import app.opus.FrameDuration;
import app.opus.OpusApplication;
import app.opus.SampleRate;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Process;

import com.nortedor.opus.OpusEncoder;
import com.nortedor.opus.OpusWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Dedicated worker that captures microphone PCM, encodes it into Opus, encrypts each encoded frame
 * with the group key, and transmits it over the shared {@link DatagramSocket}.
 *
 * <p>The AudioRecord is recreated when the audio source, sample rate or preferred device changes.
 */
public final class CaptureWorker implements Runnable {

    /**
     * Inner, non-static class so configure can read the outer serverHost and serverPort; one
     * instance is created and owned by a single run() call, and its fields are rebuilt together
     * whenever the rate changes.
     */
    public final class CaptureState {

        /**
         * Rate the buffers and encoder were last built for; 0 means nothing is allocated, and
         * configure compares against it to skip rebuilding.
         */
        public int sampleRate;
        public OpusEncoder encoder;
        public byte[] encodeBuffer;
        public short[] pcmBuffer;
        public DatagramPacket packet;
        public ByteArrayUtils.ByteWriter packetWriter;
        public int bufferSize;
        public AudioRecord record;

        /**
         * Each step is guarded by a null or zero-handle check, so a second call does nothing;
         * sampleRate is left as is because configure sets it right after calling this.
         */
        public void release() {
            if (record != null) {
                try {
                    record.release();
                } catch (Exception ignored) {
                }
                record = null;
            }
            if (encoder != null) {
                long handle = encoder.nativeHandle;
                // The native encoder is destroyed once and its handle zeroed, so a later release
                // cannot destroy the same handle again.
                if (handle != 0L) {
                    OpusWrapper.encoderDestroy(handle);
                    encoder.nativeHandle = 0L;
                    encoder.pcmBuffer = null;
                    encoder.encodedBuffer = null;
                    encoder.sampleCount = 0;
                }
                encoder = null;
            }
            encodeBuffer = null;
            pcmBuffer = null;
            bufferSize = 0;
            packetWriter = null;
            packet = null;
        }

        /**
         * Returns at once when the value equals the current rate, so a pendingConfig that is
         * re-read every pass keeps the same encoder and AudioRecord. Otherwise everything,
         * including the recorder, is released first; a value of 0 or less leaves it all released,
         * which is how run() tears down when there is no config. The parameter is used as the
         * capture sample rate.
         */
        public void configure(int requiredBitRate) {
            if (requiredBitRate == sampleRate) return;
            release();
            sampleRate = requiredBitRate;
            if (sampleRate <= 0) return;

            // Smallest buffer AudioRecord accepts for mono 16-bit at this rate; it is doubled
            // below when it exceeds the frame size.
            int minBufferSize =
                    AudioRecord.getMinBufferSize(
                            sampleRate,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);

            SampleRate opusRate = SampleRateMapper.sampleRateFor(sampleRate);
            ChannelMode channelMode = ChannelMode.Mono;
            OpusApplication application = OpusApplication.Voip;
            FrameDuration frameDuration = FrameDuration.D_40;
            OpusEncoder newEncoder = new OpusEncoder();
            newEncoder.nativeHandle = 0L;
            // Evaluates to 12288 bits per second, which sets the encoder bitrate and sizes the
            // encoded-frame buffer.
            int bitrate = Math.min(12288, 512000);
            int sampleRateHz = OpusWrapper.OpusValues.sampleRateHz(opusRate);
            int channelCount = OpusWrapper.OpusValues.channelCount(channelMode);
            // Frame length in half-milliseconds.
            int halfMillis = 0;
            int applicationId;
            // The Voip case selects 2048 as the application id handed to encoderCreate.
            switch (application) {
                case Voip:
                    applicationId = 2048;
                    break;
                case Audio:
                    applicationId = 2049;
                    break;
                case RestrictedLowDelay:
                    applicationId = 2051;
                    break;
                default:
                    applicationId = 0;
                    break;
            }
            // If creation fails the handle is 0, the encoder is kept without buffers, and
            // bufferSize then falls back to twice the minimum buffer size.
            long handle = OpusWrapper.encoderCreate(sampleRateHz, channelCount, applicationId);
            newEncoder.nativeHandle = handle;
            if (handle != 0L) {
                OpusWrapper.encoderSetBitrate(handle, bitrate);
                switch (frameDuration) {
                    case D_2d5:
                        halfMillis = 5;
                        break;
                    case D_5:
                        halfMillis = 10;
                        break;
                    case D_10:
                        halfMillis = 20;
                        break;
                    case D_20:
                        halfMillis = 40;
                        break;
                    case D_40:
                        halfMillis = 80;
                        break;
                    case D_60:
                        halfMillis = 120;
                        break;
                    default:
                        break;
                }
                // Samples per frame for one channel; for example, if sampleRateHz gives 16000, the
                // D_40 case gives 16000 * 80 / 2000 = 640 samples.
                int frameSize =
                        newEncoder.sampleCount =
                                OpusWrapper.OpusValues.sampleRateHz(opusRate) * halfMillis / 2000;
                newEncoder.pcmBuffer =
                        new short[OpusWrapper.OpusValues.channelCount(channelMode) * frameSize];
                // Rounds up by adding 7999 before dividing: (12288 * 80 + 7999) / 8000 = 123
                // bytes.
                newEncoder.encodedBuffer = new byte[(bitrate * halfMillis + 7999) / 8000];
            }
            encoder = newEncoder;
            encodeBuffer = newEncoder.encodedBuffer;
            pcmBuffer = newEncoder.pcmBuffer;
            // Converts samples to bytes for 16-bit PCM: 640 shorts need 1280 bytes, and the larger
            // of that and twice the minimum buffer is used.
            bufferSize = Math.max(minBufferSize * 2, pcmBuffer != null ? pcmBuffer.length * 2 : 0);

            // The packet starts with zero length because run() replaces its data before each send;
            // if the host cannot be resolved it stays null and run() skips every frame.
            packet = null;
            try {
                packet =
                        new DatagramPacket(
                                encodeBuffer,
                                0,
                                InetAddress.getByName(serverHost),
                                serverPort);
            } catch (UnknownHostException ignored) {
            }

            // Writer used to frame each outgoing packet; its 128-byte stream is reset and reused
            // for every frame.
            ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter(0);
            writer.buffer = new ByteArrayUtils.ByteWriter.BufferedByteStream(128);
            packetWriter = writer;
        }
    }

    public final Context context;
    public final PushToTalkController config;
    public final DatagramSocket socket;
    /**
     * Read once at construction, so later changes to the stored host need a new worker.
     */
    public final String serverHost;
    /**
     * Taken from config.nextChannel when the worker is built.
     */
    public final int serverPort;

    /**
     * Thread that runs this worker; stop() uses it to join and then clears it.
     */
    public volatile Thread thread;
    public volatile boolean stopRequested;
    /**
     * Written by other threads and read on each loop pass; while false, the recorder is stopped
     * and nothing is sent.
     */
    public volatile boolean sending;
    /**
     * Latest requested capture settings; null tells run() to release the recorder and encoder.
     */
    public volatile AudioDeviceConfig pendingConfig;

    public CaptureWorker(Context context, PushToTalkController config, DatagramSocket socket) {
        this.context = context;
        this.config = config;
        this.socket = socket;
        this.serverHost = ServiceLocator.persistentConfig.readString(context, "PushToTalkServerHost");
        this.serverPort = config.nextChannel;
    }

    /** Writes {@code v} big-endian into {@code b} at {@code offset}. */
    public static void writeInt(byte[] b, int v, int offset) {
        // Example: v = 0x01020304 stores 01 02 03 04 from offset to offset + 3.
        b[offset + 3] = (byte) (v & 0xFF);
        b[offset + 2] = (byte) ((v >>> 8) & 0xFF);
        b[offset + 1] = (byte) ((v >>> 16) & 0xFF);
        b[offset] = (byte) ((v >>> 24) & 0xFF);
    }

    /**
     * Does nothing when no thread is set. The loop sees stopRequested at its next check, after the
     * current read or 100 ms sleep; an interrupted join is swallowed and the fields are still
     * reset so the worker can be started again.
     */
    public void stop() {
        if (thread == null) {
            return;
        }
        stopRequested = true;
        sending = false;
        if (thread.isAlive()) {
            synchronized (thread) {
                thread.notify();
            }
        }
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
        thread = null;
        stopRequested = false;
    }

    @Override
    public void run() {
        // Raises the thread to audio priority, as AudioRecord reads must keep up with the device.
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

        final CaptureState state = new CaptureState();

        // Channel is read once; a negative value makes every frame be skipped, and later changes
        // need a restart.
        int selectedChannel = config.currentChannel;
        AesEcbKeystreamCipher cipher = new AesEcbKeystreamCipher(config.key, null);
        byte[] counter = cipher.counter;
        // The 16-byte counter holds channel in bytes 0-3, session in 4-7, sequence number in 8-11
        // and zero in 12-15; this fills the channel part in place in the cipher's own array.
        writeInt(counter, selectedChannel, 0);

        // Both are replaced each time recording starts, so packets from one push carry one session
        // and a sequence starting at 0.
        int sequenceNumber = 0;
        int session = 0;

        try {
        while (!stopRequested) {
            // Reads the volatile field once so the whole pass works from one snapshot.
            AudioDeviceConfig newConfig = pendingConfig;
            if (newConfig != null) {
                int requiredSampleRate = newConfig.bitrate;
                // When the rate changed, configure has already released the old recorder, so
                // state.record is null and the checks below are skipped.
                state.configure(requiredSampleRate);
                AudioRecord currentTrack = state.record;
                if (currentTrack != null) {
                    // Source and rate are compared here; on Android M and later the preferred
                    // device is also compared, and a null request means the recorder must have no
                    // preferred device.
                    boolean modeChanged =
                            currentTrack.getAudioSource() != newConfig.channelMode
                                    || currentTrack.getSampleRate() != requiredSampleRate;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AudioDeviceInfo requestedDevice = newConfig.audioDevice;
                        AudioDeviceInfo currentDevice = currentTrack.getPreferredDevice();
                        modeChanged |=
                                (requestedDevice != null)
                                        ? !requestedDevice.equals(currentDevice)
                                        : currentDevice != null;
                    }
                    if (modeChanged) {
                        try {
                            currentTrack.release();
                        } catch (Exception ignored) {
                        }
                        state.record = null;
                    }
                }
                // The recorder is only built when RECORD_AUDIO is granted; otherwise it stays null
                // and the loop sleeps in the idle branch, trying again each pass.
                if (state.record == null
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                                == PackageManager.PERMISSION_GRANTED) {
                    state.record =
                            new AudioRecord(
                                    newConfig.channelMode,
                                    state.sampleRate,
                                    AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    state.bufferSize);
                    // If the requested device cannot be set the new recorder is discarded, so the
                    // next pass tries again.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AudioDeviceInfo requestedDevice = newConfig.audioDevice;
                        if (requestedDevice != null
                                && !state.record.setPreferredDevice(requestedDevice)) {
                            try {
                                state.record.release();
                            } catch (Exception ignored) {
                            }
                            state.record = null;
                        }
                    }
                }
            } else {
                // With no config, configure(0) releases the recorder, encoder and buffers.
                state.configure(0);
            }

            AudioRecord record = state.record;
            if (sending && record != null) {
                // A recorder that is not yet recording is started and a new session begins.
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    try {
                        record.startRecording();
                        int now =
                                StringUtils.hashToInt(
                                        StringUtils.getSessionSeed(context));
                        // Keeps the session moving forward across starts: with session 100, a seed
                        // of 150 gives 150, but a seed of 90 gives 101.
                        session = now > session ? now : session + 1;
                        sequenceNumber = 0;
                        writeInt(counter, session, 4);
                    } catch (Exception e) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ie) {
                        }
                    }
                    continue;
                }

                short[] targetPcmBuffer = state.pcmBuffer;
                DatagramPacket targetPacket = state.packet;
                // Reads at most one encoder frame into the same array the encoder reads from.
                final int read = record.read(targetPcmBuffer, 0, targetPcmBuffer.length);
                if (targetPacket == null || read <= 0 || selectedChannel < 0) continue;

                // All per-frame objects come from state, which configure rebuilds only on this
                // thread.
                OpusEncoder activeEncoder = state.encoder;
                byte[] encodeBuffer = state.encodeBuffer;
                ByteArrayUtils.ByteWriter packetWriter = state.packetWriter;
                long handle = activeEncoder.nativeHandle;
                final int encodedBytes;
                if (handle != 0L) {
                    byte[] encoded = activeEncoder.encodedBuffer;
                    encodedBytes =
                            OpusWrapper.encode(
                                    handle,
                                    activeEncoder.pcmBuffer,
                                    activeEncoder.sampleCount,
                                    encoded,
                                    encoded.length,
                                    0);
                } else {
                    encodedBytes = 0;
                }

                // Only the sequence part and the trailing zero change per frame; channel and
                // session stay from earlier writes.
                writeInt(counter, sequenceNumber, 8);
                writeInt(counter, 0, 12);
                // A 16-byte counter is assigned back and the keystream field cleared before
                // applying the keystream to this frame.
                if (counter.length == 16) {
                    cipher.counter = counter;
                    cipher.keystream = null;
                }
                // Encrypts encodedBytes bytes in place in encodeBuffer, the same array the encoder
                // wrote into.
                cipher.applyKeystream(encodedBytes, encodeBuffer);

                // Frame layout: byte 3, channel, session, sequence as unsigned varint, payload
                // length as unsigned varint, then the encrypted payload.
                packetWriter.buffer.reset();
                packetWriter.writeByte(3);
                packetWriter.writeInt(selectedChannel);
                packetWriter.writeInt(session);
                packetWriter.writeUnsignedVarInt(sequenceNumber);

                // Caps the length at the buffer size.
                int dataLen = encodeBuffer != null ? Math.min(encodedBytes, encodeBuffer.length) : 0;
                packetWriter.writeUnsignedVarInt(dataLen);
                if (dataLen > 0) {
                    packetWriter.buffer.write(encodeBuffer, 0, dataLen);
                }

                // Points the packet at the writer's backing array for exactly the bytes written
                // this frame.
                targetPacket.setData(
                        packetWriter.buffer.getBuffer(), 0, packetWriter.buffer.size());
                try {
                    socket.send(targetPacket);
                } catch (IOException ignored) {
                }

                // Incremented even when the send failed, so each encoded frame in a session gets
                // its own counter value.
                sequenceNumber++;
            } else {
                // Idle: the recorder is stopped but kept, so resuming only needs startRecording on
                // a later pass.
                if (record != null && record.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    try {
                        record.stop();
                    } catch (Exception ignored) {
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
        }

        } finally {
            // Runs even if the loop throws, so the native encoder and AudioRecord are freed.
            state.release();
        }
    }
}
