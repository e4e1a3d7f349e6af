/*
 * Captures microphone audio on its own thread, Opus-encodes it, encrypts each frame and sends it
 * as a UDP datagram to the push-to-talk server. start() launches the loop in run(), stop() ends
 * and joins it, and setRecord and setPttAudioSetting hand state to that loop through volatile
 * fields it rereads on every pass. The nested RecordingContext is used only by the worker thread;
 * it owns the recorder, encoder, buffers and packet, and rebuilds them when the audio setting
 * changes. An IV array of at least 16 bytes holds the internal ID, a per-session start time and a
 * per-packet sequence, so the IV bytes differ for each packet.
 */
package com.nortedor.pushtotalk;

import android.Manifest;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Process;

import com.nortedor.opus.OpusApplication;
import com.nortedor.opus.OpusChannels;
import com.nortedor.opus.OpusDelay;
import com.nortedor.opus.OpusEncoder;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.security.AesCtrStreamCipherCompat;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

final class PushToTalkRecordTask implements Runnable
{
    /**
     * Pause in milliseconds while recording is off, no recorder exists, or startRecording failed;
     * the loop then retries.
     */
    private static final long DELAY_SYNC_THREAD_WAIT = 100L;

    private static final int m_audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static final int m_channelConfig = AudioFormat.CHANNEL_IN_MONO;

    private final Context m_context;
    private final String m_serverHost;
    private final int m_serverPort;
    private final PushToTalkConnectionManager m_pttConnectionManager;
    private final DatagramSocket m_outputSocket;
    /**
     * These volatile fields are written by caller threads and read by the worker loop, which picks
     * up new values at the top of its next pass.
     */
    private volatile boolean m_stopRequested;
    private volatile boolean m_canRecord;
    private volatile PttAudioSetting m_pttAudioSetting;
    private volatile Thread m_syncThread;

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

        RecordingContext recordingContext = new RecordingContext();

        // Read once when the thread starts, so a later change to the internal ID only takes effect
        // after stop() and start(); a negative ID blocks sending for the whole run.
        int internalID = m_pttConnectionManager.getInternalID();
        AesCtrStreamCipherCompat encryptCipher = new AesCtrStreamCipherCompat(true,
            m_pttConnectionManager.getChannelAesSecretKey());
        // This array is edited in place by the initCipherIv helpers and handed back through setIV
        // before each packet; bytes 0 to 3 stay fixed to the internal ID.
        final byte[] initialIV = encryptCipher.getIV();

        initCipherIvWithInternalID(initialIV, internalID);

        int recordingStartTime = 0;
        int sendingSequence = 0;

        while (!m_stopRequested)
        {
            // A null setting disposes every resource, which leaves the recorder null so this pass
            // only sleeps.
            recordingContext.applyPttAudioSetting(m_pttAudioSetting);
            AudioRecord recorder = recordingContext.getRecorder();

            // Stopping the recorder without releasing it keeps it ready, so the next time
            // setRecord(true) is seen the branch below only has to call startRecording.
            if (!m_canRecord || recorder == null)
            {
                if (recorder != null
                    && recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
                {
                    try
                    {
                        recorder.stop();
                    }
                    catch (Exception e)
                    {
                        // ignore.
                    }
                }

                sleepThread(DELAY_SYNC_THREAD_WAIT);
            }
            else if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
            {
                try
                {
                    recorder.startRecording();

                    // Each recording session gets a new start time from server time, always
                    // above the previous one, and its sequence restarts at 0. Both go into the
                    // header and the IV, so a restarted sequence still gives new IVs.
                    int serverNow = Tools.Dates.getPosix(
                        Tools.Dates.getServerNow(m_context));
                    // Example: the previous session started at 1000 and the server clock still
                    // reads 1000, so the new session starts at 1001.
                    recordingStartTime = serverNow > recordingStartTime
                        ? serverNow : recordingStartTime + 1;
                    sendingSequence = 0;
                    initCipherIvWithRecordingStartTime(initialIV, recordingStartTime);
                }
                catch (Exception e)
                {
                    // On failure the recorder stays out of the recording state, so the next pass
                    // tries startRecording again.
                    sleepThread(DELAY_SYNC_THREAD_WAIT);
                }
            }
            else
            {
                short[] encoderInputBuffer = recordingContext.getEncoderInputBuffer();
                DatagramPacket dataPacket = recordingContext.getDataPacket();

                // The recorder reads straight into the array obtained from the encoder's
                // getInputBuffer, which is why encode() is called without arguments.
                int audioRecordSamplesLength = recorder.read(
                    encoderInputBuffer, 0, encoderInputBuffer.length);

                // Samples are still read and dropped when the packet is null (server host
                // unresolved) or the internal ID is negative, which keeps the recorder drained.
                if (dataPacket != null
                    && audioRecordSamplesLength > 0
                    && internalID >= 0)
                {
                    OpusEncoder encoder = recordingContext.getEncoder();
                    byte[] encoderOutputBuffer = recordingContext.getEncoderOutputBuffer();
                    Tools.Buffer.Writer encodedDataWriter = recordingContext.getDataPacketWriter();

                    int bytesEncoded = encoder.encode();

                    // Bytes 8 to 11 take the sequence and bytes 12 to 15 are zeroed each time, so
                    // every packet begins from the same counter bytes under a unique prefix.
                    initCipherIvWithRecordingPacketSequence(initialIV, sendingSequence);
                    encryptCipher.setIV(initialIV);
                    encryptCipher.encryptInPlace(encoderOutputBuffer, 0, bytesEncoded);

                    encodedDataWriter.reset();
                    // Header order is a byte 3, the internal ID, the session start time and the
                    // sequence, followed by the encrypted frame of bytesEncoded bytes.
                    encodedDataWriter.addInt8(3);
                    encodedDataWriter.addInt32(internalID);
                    encodedDataWriter.addInt32(recordingStartTime);
                    encodedDataWriter.putUInt(sendingSequence);
                    encodedDataWriter.putBuffer(encoderOutputBuffer, 0, bytesEncoded);

                    // Replaces the packet's initial zero-length view of the encoder output with
                    // the writer's assembled header and payload.
                    dataPacket.setData(encodedDataWriter.getInnerBuffer(),
                        0, encodedDataWriter.getSize());

                    try
                    {
                        m_outputSocket.send(dataPacket);
                    }
                    catch (IOException e)
                    {
                        // ignore.
                    }

                    // Incremented even when send threw, so a sequence number is never reused
                    // within a session.
                    sendingSequence++;
                }
            }

            if (m_stopRequested)
            {
                break;
            }
        }

        // Releases the recorder and encoder on the worker thread, after the loop has left.
        recordingContext.dispose();
    }

    private static void initCipherIvWithInternalID(byte[] iv, int internalID)
    {
        fillBufferWithInt(iv, internalID, 0);
    }

    private static void initCipherIvWithRecordingStartTime(byte[] iv, int recordingStartTime)
    {
        fillBufferWithInt(iv, recordingStartTime, 4);
    }

    private static void initCipherIvWithRecordingPacketSequence(byte[] iv, int sequence)
    {
        fillBufferWithInt(iv, sequence, 8);
        // Zeroes bytes 12 to 15 because a previous packet's encryption does not touch this array,
        // yet the layout keeps them at zero.
        fillBufferWithInt(iv, 0, 12);
    }

    // Writes the value big-endian at the given offset.
    private static void fillBufferWithInt(byte[] buffer, int data, int bufferOffset)
    {
        // Example: 0x01020304 at offset 4 writes bytes 4..7 as 01, 02, 03, 04.
        buffer[bufferOffset + 3] = (byte)(data & 0xff);
        buffer[bufferOffset + 2] = (byte)((data >>> 8) & 0xff);
        buffer[bufferOffset + 1] = (byte)((data >>> 16) & 0xff);
        buffer[bufferOffset] = (byte)((data >>> 24) & 0xff);
    }

    private static void sleepThread(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            // ignore.
        }
    }

    void start()
    {
        // A second start() while a thread exists is ignored.
        if (m_syncThread != null)
        {
            return;
        }

        m_canRecord = false;
        m_syncThread = new Thread(this);
        // Cleared before the thread starts so the loop cannot see a stop request left from
        // earlier.
        m_stopRequested = false;
        m_syncThread.start();
    }

    void stop()
    {
        if (m_syncThread == null)
        {
            return;
        }

        m_stopRequested = true;
        m_canRecord = false;

        if (m_syncThread.isAlive())
        {
            synchronized (m_syncThread)
            {
                m_syncThread.notify();
            }
        }

        try
        {
            // Blocks the caller until run() has returned and disposed its resources, so afterwards
            // start() can create a fresh thread.
            m_syncThread.join();
        }
        catch (InterruptedException e)
        {
            // ignore.
        }

        m_syncThread = null;
        m_stopRequested = false;
    }

    void setRecord(boolean record)
    {
        m_canRecord = record;
        Tools.Threads.wakeUp(m_syncThread);
    }

    void setPttAudioSetting(PttAudioSetting pttAudioSetting)
    {
        m_pttAudioSetting = pttAudioSetting;
        Tools.Threads.wakeUp(m_syncThread);
    }

    PushToTalkRecordTask(Context context,
        PushToTalkConnectionManager pttConnectionManager,
        DatagramSocket outputSocket)
    {
        m_context = context;
        m_pttConnectionManager = pttConnectionManager;
        m_outputSocket = outputSocket;

        // Only the host is read here; it is resolved each time the sampling rate changes in
        // RecordingContext.setSamplingRate.
        m_serverHost = Repository.getConfigurationManager().getString(
            context, "PushToTalkServerHost");
        m_serverPort = pttConnectionManager.getChannelSendingPort();
    }

    /**
     * Groups resources that depend on the current sampling rate and audio setting; they are
     * created lazily from applyPttAudioSetting and freed by dispose.
     */
    private class RecordingContext
    {
        private OpusEncoder m_encoder;
        private AudioRecord m_recorder;
        private short[] m_encoderInputBuffer;
        private byte[] m_encoderOutputBuffer;
        private int m_samplingRate;
        private int m_audioRecordBufferSize;
        private DatagramPacket m_dataPacket;
        private Tools.Buffer.Writer m_dataPacketWriter;

        private void applyPttAudioSetting(PttAudioSetting pttAudioSetting)
        {
            if (pttAudioSetting != null)
            {
                setSamplingRate(pttAudioSetting.getInputSamplingRate());

                if (m_recorder != null)
                {
                    // The recorder is rebuilt when the audio source, the sampling rate or, on
                    // Android M and above, the preferred input device differs from the setting.
                    boolean settingChanged = m_recorder.getAudioSource() != pttAudioSetting.getInputAudioSource()
                        || m_recorder.getSampleRate() != pttAudioSetting.getInputSamplingRate();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        AudioDeviceInfo newPreferredDevice = pttAudioSetting.getInputPreferredAudioDevice();
                        AudioDeviceInfo currentPreferredDevice = m_recorder.getPreferredDevice();
                        settingChanged |= newPreferredDevice != null
                            ? !newPreferredDevice.equals(currentPreferredDevice)
                            : currentPreferredDevice != null;
                    }

                    if (settingChanged)
                    {
                        try
                        {
                            m_recorder.release();
                        }
                        catch (Exception e)
                        {
                            // ignore.
                        }

                        m_recorder = null;
                    }
                }

                // Without the RECORD_AUDIO permission the recorder stays null and the loop keeps
                // idling until a later pass finds the permission granted.
                if (m_recorder == null
                    && Tools.Android.Permission.check(m_context, Manifest.permission.RECORD_AUDIO))
                {
                    m_recorder = new AudioRecord(
                        pttAudioSetting.getInputAudioSource(),
                        m_samplingRate,
                        m_channelConfig,
                        m_audioFormat,
                        m_audioRecordBufferSize);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        AudioDeviceInfo preferredDevice = pttAudioSetting.getInputPreferredAudioDevice();

                        // If the preferred device cannot be set, the new recorder is dropped and
                        // creation is retried on the next loop pass.
                        if (preferredDevice != null
                            && !m_recorder.setPreferredDevice(preferredDevice))
                        {
                            try
                            {
                                m_recorder.release();
                            }
                            catch (Exception e)
                            {
                                // ignore.
                            }

                            m_recorder = null;
                        }
                    }
                }
            }
            else
            {
                setSamplingRate(0);
            }
        }

        private AudioRecord getRecorder()
        {
            return m_recorder;
        }

        private OpusEncoder getEncoder()
        {
            return m_encoder;
        }

        private short[] getEncoderInputBuffer()
        {
            return m_encoderInputBuffer;
        }

        private byte[] getEncoderOutputBuffer()
        {
            return m_encoderOutputBuffer;
        }

        private DatagramPacket getDataPacket()
        {
            return m_dataPacket;
        }

        private Tools.Buffer.Writer getDataPacketWriter()
        {
            return m_dataPacketWriter;
        }

        private void setSamplingRate(int samplingRate)
        {
            // Same rate means no rebuild; any change disposes everything, including the recorder,
            // which applyPttAudioSetting then recreates.
            if (samplingRate == m_samplingRate)
            {
                return;
            }

            dispose();
            m_samplingRate = samplingRate;

            if (samplingRate > 0)
            {
                int audioRecordMinBufferSize = AudioRecord.getMinBufferSize(
                    samplingRate, m_channelConfig, m_audioFormat);

                m_encoder = new OpusEncoder(
                    PttHelper.getOpusSamplingRate(samplingRate),
                    OpusChannels.Mono,
                    OpusApplication.Voip,
                    OpusDelay.D_40,
                    12 * 1024);
                m_encoderOutputBuffer = m_encoder.getOutputBuffer();
                m_encoderInputBuffer = m_encoder.getInputBuffer();
                // Both terms are in bytes, since each 16-bit sample takes two bytes; for example a
                // minimum of 1280 bytes and a 640-sample input buffer give max(2560, 1280) = 2560.
                m_audioRecordBufferSize = Math.max(
                    audioRecordMinBufferSize * 2,
                    m_encoderInputBuffer != null ? m_encoderInputBuffer.length * 2 : 0);
                m_dataPacket = null;

                try
                {
                    // If the host cannot be resolved the packet stays null and the run loop skips
                    // sending until another rate change retries the lookup.
                    m_dataPacket = new DatagramPacket(m_encoderOutputBuffer, 0,
                        InetAddress.getByName(m_serverHost), m_serverPort);
                }
                catch (UnknownHostException e)
                {
                    // ignore.
                }

                m_dataPacketWriter = new Tools.Buffer.Writer(128);
            }
        }

        private void dispose()
        {
            if (m_recorder != null)
            {
                try
                {
                    m_recorder.release();
                }
                catch (Exception e)
                {
                    // ignore.
                }

                m_recorder = null;
            }

            if (m_encoder != null)
            {
                m_encoder.dispose();
                m_encoder = null;
            }

            m_encoderOutputBuffer = null;
            m_encoderInputBuffer = null;
            // Resetting the size to 0 makes setSamplingRate compute it again before any new
            // recorder is built.
            m_audioRecordBufferSize = 0;
            m_dataPacketWriter = null;
            m_dataPacket = null;
        }
    }
}
