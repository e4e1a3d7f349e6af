/*
 * Runs a receive loop on its own thread that plays encrypted voice packets arriving on the shared
 * UDP socket. A 100 ms socket timeout lets each pass apply the volatile pendingConfig through
 * PlaybackState.configure and the AudioTrack checks, pick up a gain handed over through gainDb,
 * and notice stopRequested. A received datagram is parsed with ByteReader, decrypted in place with
 * a counter rebuilt from its header, decoded by Opus and written to the track while receiving is
 * set. Separately, a small packet naming the current channel is sent to the server whenever five
 * seconds pass without incoming traffic.
 */
package app.audio;

import app.util.ByteArrayUtils;
import app.util.ServiceLocator;
import app.bus.AesEcbKeystreamCipher;
import app.opus.ChannelMode;
import app.opus.FrameDuration;
import app.opus.SampleRate;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;

import com.nortedor.opus.OpusDecoder;
import com.nortedor.opus.OpusWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Dedicated worker that receives voice frames from the shared {@link DatagramSocket}, decrypts them
 * with the group key, decodes Opus into PCM, and plays them via {@link AudioTrack}.
 *
 * <p>The AudioTrack is released and recreated when the sample rate or the audio usage changes.
 */
public final class PlaybackWorker implements Runnable {

    /**
     * Inner class holding the track, decoder and receive buffers; one instance belongs to a single
     * run() call.
     */
    public final class PlaybackState {

        public AudioTrack track;
        public short[] pcmBuffer;
        public int bufferSize;

        public OpusDecoder decoder;

        /**
         * Rate the track and decoder were built for; 0 means nothing is allocated.
         */
        public int sampleRate;

        /**
         * Starts at 3.0; configure applies it to each new decoder, and run() replaces it when a
         * new gainDb arrives.
         */
        public double gain = 3.0;

        /**
         * One 1024-byte buffer is shared by the packet, the reader and the decrypt and decode
         * steps; DatagramPacket cuts off any longer datagram at 1024 bytes.
         */
        public final byte[] receiveBuffer = new byte[1024];
        public final ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(receiveBuffer);
        public final DatagramPacket packet = new DatagramPacket(receiveBuffer, 1024);

        /**
         * Pause and flush come before stop so queued audio is discarded; release has its own try
         * so it runs even if stopping throws. The decoder handle is destroyed once and zeroed.
         */
        public void release() {
            if (track != null) {
                try {
                    track.pause();
                    track.flush();
                    track.stop();
                } catch (Exception ignored) {
                }
                try {
                    track.release();
                } catch (Exception ignored) {
                }
                track = null;
            }
            if (decoder != null) {
                long handle = decoder.nativeHandle;
                if (handle != 0L) {
                    OpusWrapper.decoderDestroy(handle);
                    decoder.nativeHandle = 0L;
                    decoder.pcmBuffer = null;
                    decoder.bufferedSamples = 0;
                }
                decoder = null;
            }
            pcmBuffer = null;
            bufferSize = 0;
        }

        /**
         * Returns at once when the rate is unchanged, so the same track and decoder survive
         * repeated configs; 0 or less leaves everything released.
         */
        public void configure(int requiredSampleRate) {
            if (requiredSampleRate == sampleRate) return;
            release();
            sampleRate = requiredSampleRate;
            if (sampleRate <= 0) return;

            int minBufferSize =
                    AudioTrack.getMinBufferSize(
                            sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

            SampleRate opusRate = SampleRateMapper.sampleRateFor(sampleRate);
            ChannelMode channelMode = ChannelMode.Mono;
            OpusDecoder newDecoder = new OpusDecoder();
            newDecoder.nativeHandle = 0L;
            if ((newDecoder.nativeHandle =
                            OpusWrapper.decoderCreate(
                                    OpusWrapper.OpusValues.sampleRateHz(opusRate),
                                    OpusWrapper.OpusValues.channelCount(channelMode)))
                    != 0L) {
                // The decoder buffer is sized for a 60 ms frame; at 16000 Hz that is 16000 * 120 /
                // 2000 = 960 samples.
                FrameDuration frameDuration = FrameDuration.D_60;
                // Frame length in half-milliseconds.
                int halfMillis;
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
                        halfMillis = 0;
                        break;
                }
                int frameSize =
                        newDecoder.bufferedSamples =
                                OpusWrapper.OpusValues.sampleRateHz(opusRate) * halfMillis / 2000;
                newDecoder.pcmBuffer =
                        new short[OpusWrapper.OpusValues.channelCount(channelMode) * frameSize];
            }
            // The decoder is kept even when creation failed; its pcmBuffer is then null and run()
            // skips decoding.
            decoder = newDecoder;
            // Each new decoder starts with the current gain, so a rate change keeps the chosen
            // gain.
            newDecoder.setGain(gain);
            pcmBuffer = decoder.pcmBuffer;
            // Example: 960 shorts need 1920 bytes; with a smaller minimum that gives 1920, doubled
            // to 3840.
            bufferSize = Math.max(minBufferSize, pcmBuffer != null ? pcmBuffer.length * 2 : 0);
            bufferSize *= 2;
        }
    }

    public final Context context;
    public final PushToTalkController config;
    public final DatagramSocket socket;
    /**
     * Read once at construction; used only to address the stop packet.
     */
    public final String serverHost;
    /**
     * Taken from config.nextChannel when the worker is built.
     */
    public final int serverPort;

    public volatile Thread thread;
    public volatile boolean stopRequested;
    /**
     * Written by other threads; while false the track is paused and flushed and received packets
     * are not played.
     */
    public volatile boolean receiving;
    /**
     * Latest playback settings; null makes run() release the track and decoder.
     */
    public volatile AudioDeviceConfig pendingConfig;

    /**
     * Hand-off slot for a new gain: a writer stores a value and run() takes it with
     * getAndSet(null), so each value is applied once.
     */
    public volatile Double gainDb;

    /**
     * Lets run() read and clear gainDb in one atomic step, so a value set meanwhile is not lost.
     */
    private static final AtomicReferenceFieldUpdater<PlaybackWorker, Double> GAIN_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(PlaybackWorker.class, Double.class, "gainDb");

    public PlaybackWorker(Context context, PushToTalkController config, DatagramSocket socket) {
        this.context = context;
        this.config = config;
        this.socket = socket;
        this.serverHost = ServiceLocator.persistentConfig.readString(context, "PushToTalkServerHost");
        this.serverPort = config.nextChannel;
    }

    /** Writes {@code v} big-endian into {@code b} at {@code offset}. */
    public static void writeInt(byte[] b, int v, int offset) {
        // Used to rebuild the 16-byte decrypt counter from each packet header.
        b[offset + 3] = (byte) (v & 0xFF);
        b[offset + 2] = (byte) ((v >>> 8) & 0xFF);
        b[offset + 1] = (byte) ((v >>> 16) & 0xFF);
        b[offset] = (byte) ((v >>> 24) & 0xFF);
    }

    /**
     * The loop notices stopRequested within about 100 ms because of the socket timeout.
     * pendingConfig is also cleared, so a restarted worker waits for a new config before building
     * a track.
     */
    public void stop() {
        if (thread == null) {
            return;
        }
        stopRequested = true;
        receiving = false;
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
        pendingConfig = null;
    }

    @Override
    public void run() {
        // Raises the thread to audio priority for steady AudioTrack writes.
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        try {
            // The timeout keeps receive from blocking forever; if it cannot be set the shared
            // socket is closed and the worker ends before allocating anything.
            socket.setSoTimeout(100);
        } catch (SocketException e) {
            socket.close();
            return;
        }

        final PlaybackState state = new PlaybackState();

        final DatagramPacket packet = state.packet;
        final ByteArrayUtils.ByteReader reader = state.reader;
        final byte[] receiveBuffer = state.receiveBuffer;
        // The stored gain, default 3.0, is queued in gainDb; the first pass applies it only if it
        // differs from state.gain.
        gainDb = (double) ServiceLocator.persistentConfig.getFloatWithDefault(context, "PushToTalkDecoderGain", 3.0F);

        // The stop packet is byte 2 followed by the channel as four big-endian bytes; channel 258
        // gives 02 00 00 01 02.
        byte[] stopPacket = null;
        DatagramPacket stopDatagram;
        try {
            ByteArrayUtils.ByteWriter.BufferedByteStream stopBytes = new ByteArrayUtils.ByteWriter.BufferedByteStream();
            stopBytes.write(2);

            int destinationAddress = config.currentChannel;
            byte[] addressBytes = new byte[4];
            addressBytes[3] = (byte) (destinationAddress & 0xFF);
            addressBytes[2] = (byte) ((destinationAddress >> 8) & 0xFF);
            addressBytes[1] = (byte) ((destinationAddress >> 16) & 0xFF);
            addressBytes[0] = (byte) ((destinationAddress >> 24) & 0xFF);
            stopBytes.write(addressBytes, 0, 4);

            // Built once, so a channel change after start is not reflected until restart.
            stopPacket = stopBytes.toByteArray();
            stopDatagram =
                    new DatagramPacket(
                            stopPacket,
                            stopPacket.length,
                            InetAddress.getByName(serverHost),
                            serverPort);
        } catch (UnknownHostException e) {
            // With an unresolved host the periodic send is skipped, though its timer still resets.
            stopDatagram = null;
        }

        // The cipher's counter array is rewritten in place for every received packet.
        AesEcbKeystreamCipher cipher = new AesEcbKeystreamCipher(config.key, null);
        byte[] counter = cipher.counter;
        // The packet is sent again after five seconds without received traffic.
        long nextStopTransmissionAtMs = System.currentTimeMillis() + 5000L;
        // Counts consecutive receive timeouts; any received datagram resets it.
        int noRxCount = 0;

        while (!stopRequested) {
            // Reads the volatile field once so the pass uses one snapshot.
            AudioDeviceConfig newConfig = pendingConfig;
            if (newConfig != null) {
                // packetLoss is used as the sample rate, complexity as the audio usage and
                // frameSize as the legacy stream type.
                int requiredSampleRate = newConfig.packetLoss;
                state.configure(requiredSampleRate);
                AudioTrack currentTrack = state.track;
                int usage = newConfig.complexity;
                if (currentTrack != null) {
                    boolean modeChanged = currentTrack.getSampleRate() != requiredSampleRate;
                    // On Android Q and later the usage is compared through the track's attributes;
                    // earlier versions compare the stream type instead.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        AudioAttributes currentAttrs = currentTrack.getAudioAttributes();
                        if (currentAttrs != null) {
                            modeChanged |= currentAttrs.getUsage() != usage;
                        }
                    } else {
                        modeChanged |= currentTrack.getStreamType() != newConfig.frameSize;
                    }
                    if (modeChanged) {
                        try {
                            currentTrack.pause();
                            currentTrack.flush();
                            currentTrack.stop();
                        } catch (Exception ignored) {
                        }
                        try {
                            currentTrack.release();
                        } catch (Exception ignored) {
                        }
                        state.track = null;
                    }
                }
                // Android M and later build the track from usage and speech content type; older
                // versions use the stream-type constructor in streaming mode.
                if (state.track == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        state.track =
                                new android.media.AudioTrack.Builder()
                                        .setAudioAttributes(
                                                new AudioAttributes.Builder()
                                                        .setUsage(usage)
                                                        .setContentType(
                                                                AudioAttributes.CONTENT_TYPE_SPEECH)
                                                        .build())
                                        .setAudioFormat(
                                                new AudioFormat.Builder()
                                                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                                        .setSampleRate(state.sampleRate)
                                                        .setChannelMask(
                                                                AudioFormat.CHANNEL_OUT_MONO)
                                                        .build())
                                        .setBufferSizeInBytes(state.bufferSize)
                                        .build();
                    } else {
                        state.track =
                                new AudioTrack(
                                        newConfig.frameSize,
                                        state.sampleRate,
                                        AudioFormat.CHANNEL_OUT_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT,
                                        state.bufferSize,
                                        AudioTrack.MODE_STREAM);
                    }
                    // Full volume on the track; loudness is set through the decoder gain.
                    state.track.setStereoVolume(1.0f, 1.0f);
                }
            } else {
                // With no config, configure(0) releases the track, decoder and buffers.
                state.configure(0);
            }

            // Takes any pending gain and clears the slot in one step.
            Double pendingGain = GAIN_UPDATER.getAndSet(this, null);
            if (pendingGain != null) {
                double newGain = pendingGain;
                // Only a changed value is applied; the decoder may be null after a failed
                // configure.
                if (newGain != state.gain) {
                    state.gain = newGain;
                    OpusDecoder currentDecoder = state.decoder;
                    if (currentDecoder != null) {
                        currentDecoder.setGain(newGain);
                    }
                }
            }

            int packetRead;
            try {
                // Blocks up to 100 ms; a datagram pushes back the stop-packet deadline and clears
                // the timeout count.
                socket.receive(packet);
                nextStopTransmissionAtMs = System.currentTimeMillis() + 5000L;
                packetRead = packet.getLength();
                noRxCount = 0;
            } catch (SocketTimeoutException e) {
                // Saturates at 65535 so a long silence cannot overflow the counter.
                if (noRxCount < 65535) noRxCount++;
                packetRead = 0;
            } catch (IOException e) {
                // Other I/O errors wait 100 ms so a failing socket does not spin the loop, unless
                // a stop is pending.
                if (!stopRequested) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                    }
                }
                packetRead = 0;
            }

            // Leaves before sending or playing anything once a stop is requested.
            if (stopRequested) break;

            // After the deadline the stop packet is sent and the deadline moved five seconds on; a
            // failed send leaves the deadline, so the next pass retries.
            if (System.currentTimeMillis() >= nextStopTransmissionAtMs) {
                try {
                    if (stopDatagram != null) {
                        stopDatagram.setData(stopPacket);
                        socket.send(stopDatagram);
                    }
                    nextStopTransmissionAtMs = System.currentTimeMillis() + 5000L;
                } catch (IOException ignored) {
                }
            }

            AudioTrack track = state.track;
            // Audio is only played while receiving is set and a track exists.
            if (receiving && track != null) {
                if (packetRead > 0) {
                    OpusDecoder activeDecoder = state.decoder;
                    short[] pcmBuffer = state.pcmBuffer;
                    if (activeDecoder != null && pcmBuffer != null) {
                        // Parses from the start of the buffer: source address, session, packet
                        // counter and payload length. Any IOException in this block drops the
                        // packet.
                        reader.position = 0;
                        try {
                            int sourceAddress = reader.readInt();
                            int sessionInstanceId = reader.readInt();
                            int packetCounter = reader.readUnsignedVarInt();
                            int dataLen = reader.readUnsignedVarInt();
                            // Clamps a negative length to an empty payload.
                            if (dataLen < 0) {
                                dataLen = 0;
                            }
                            reader.ensureAvailable(dataLen);
                            if (dataLen > 0) {
                                // The payload is moved to offset 0 so decryption and decoding both
                                // work from the start of receiveBuffer.
                                if (receiveBuffer == null || dataLen > receiveBuffer.length) {
                                    throw new IOException("Not enough bytes in destination buffer");
                                }
                                System.arraycopy(
                                        reader.data, reader.position, receiveBuffer, 0, dataLen);
                            }
                            reader.position += dataLen;

                            // Rebuilds the counter in the same layout CaptureWorker writes: bytes
                            // 0-3 source, 4-7 session, 8-11 packet counter, 12-15 zero.
                            writeInt(counter, sourceAddress, 0);
                            writeInt(counter, sessionInstanceId, 4);
                            writeInt(counter, packetCounter, 8);
                            writeInt(counter, 0, 12);
                            if (counter.length == 16) {
                                cipher.counter = counter;
                                cipher.keystream = null;
                            }
                            // Decrypts dataLen bytes in place at the start of receiveBuffer.
                            cipher.applyKeystream(dataLen, receiveBuffer);

                            long handle = activeDecoder.nativeHandle;
                            int decodedBytes;
                            if (handle != 0L) {
                                // The decoder may write up to bufferedSamples samples per frame,
                                // for example 960 at 16000 Hz.
                                decodedBytes =
                                        OpusWrapper.decode(
                                                handle,
                                                receiveBuffer,
                                                dataLen,
                                                activeDecoder.pcmBuffer,
                                                activeDecoder.bufferedSamples,
                                                0);
                            } else {
                                decodedBytes = 0;
                            }
                            // The value returned by decode is passed as the number of shorts to
                            // write.
                            if (decodedBytes > 0) {
                                track.write(pcmBuffer, 0, decodedBytes);
                            }
                        } catch (IOException ignored) {
                        }
                    }
                    // Playback starts after any received datagram, even one that decoded to
                    // nothing.
                    if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        try {
                            track.play();
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Ten consecutive 100 ms timeouts, about one second without data, stop the
                    // track.
                    if (noRxCount >= 10) {
                        if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                            try {
                                track.stop();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            } else {
                // While not receiving, buffered audio is paused and flushed; the PAUSED check
                // keeps this from repeating on every pass.
                if (track != null && track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
                    try {
                        track.pause();
                        track.flush();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Frees the track and native decoder once the loop ends on stopRequested.
        state.release();
    }
}
