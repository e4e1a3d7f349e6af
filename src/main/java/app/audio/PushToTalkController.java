/*
 * Runs the push-to-talk state machine for PushToTalkManager. setEnabled and StateUpdateTask
 * completions move state between the ControllerState values. When a channel becomes usable the
 * controller opens a fresh pair of DatagramSockets and a HeartbeatSender, and it tears them down
 * on disable or failure. Transitions report to the manager through channel.setConnected with the
 * current sockets. ControllerHost supplies connection settings, the packet codec table and the
 * server public key to the connection layer, and ControllerListener reacts to its disconnect and
 * poll events.
 */
package app.audio;

import app.bus.RsaCipher;
import app.protocol.AckPacket;
import app.protocol.BooleanPacket;
import app.protocol.BooleanReplyPacket;
import app.protocol.ChannelListPacket;
import app.protocol.ChannelState;
import app.protocol.ChannelsPacket;
import app.protocol.NoopPacket;
import app.protocol.SettingsPacket;
import app.protocol.StatusPacket;
import app.protocol.TalkerPacket;
import app.protocol.TimestampPacket;
import app.tunnel.ConnectionConfig;
import app.tunnel.ConnectionListener;
import app.tunnel.ConnectionManager;
import app.tunnel.HostPort;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;
import android.util.Base64;

import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.security.PublicKey;
import java.util.HashMap;

/**
 * Drives the push-to-talk connection state: opens and closes the two UDP sockets,
 * runs the heartbeat sender and reports connection changes to the manager.
 */
public final class PushToTalkController {

    public final PushToTalkManager channel;

    public final Context context;

    /**
     * First of the two sockets; the heartbeat datagrams are also sent on it.
     */
    public DatagramSocket tcpSocket;

    public byte[] key;

    public boolean talking;

    public DatagramSocket udpSocket;

    /**
     * Handed to HeartbeatSender as its port; StateUpdateTask sets it from a server reply.
     */
    public int nextChannel;

    /**
     * Sent as the heartbeat session id; it is -1 until a reply assigns one and is reset to -1 on
     * disable.
     */
    public int currentChannel;

    /**
     * Set from a valid reply in StateUpdateTask; enabling while it is false stops everything
     * instead of connecting.
     */
    public boolean ready;

    public ControllerState state;

    public HeartbeatSender heartbeat;

    public ConnectionManager connection;

    public PushToTalkController(Context context, PushToTalkManager channel) {
        this.state = PushToTalkController.ControllerState.Stopped;
        this.currentChannel = -1;
        this.nextChannel = 0;
        this.context = context;
        this.channel = channel;
    }

    public final boolean openSockets() {
        // Closes any sockets from a previous attempt first, so repeated calls do not leave an old
        // pair open.
        this.closeSockets();

        boolean validSockets = false;
        try {
            this.tcpSocket = new DatagramSocket();
            this.udpSocket = new DatagramSocket();
            // Both sockets must report a bound local port; otherwise the pair is closed and false
            // is returned.
            if (this.tcpSocket.getLocalPort() > 0) {
                if (this.udpSocket.getLocalPort() > 0) {
                    validSockets = true;
                }
            }
        } catch (SocketException ignored) {
        }

        if (!validSockets) {
            this.closeSockets();
        }
        return validSockets;
    }

    public final void closeSockets() {
        if (this.tcpSocket != null) {
            this.tcpSocket.close();
            this.tcpSocket = null;
        }
        if (this.udpSocket != null) {
            this.udpSocket.close();
            this.udpSocket = null;
        }
    }

    public final void setEnabled(Context context, boolean enabled) {
        // A call with the current value does nothing.
        if (enabled != this.talking) {
            this.talking = enabled;

            if (enabled) {
                if (this.ready) {
                    // Only a controller waiting in WaitForTCP opens sockets; in any other state,
                    // enabling only records the flag.
                    if (this.state == ControllerState.WaitForTCP) {
                        if (this.openSockets()) {
                            this.state = ControllerState.WaitForListenerAcknowledgment;
                            this.startHeartbeat(context);
                        } else {
                            this.state = ControllerState.Error;
                        }
                    }
                } else {
                    // Without a ready reply there is nothing to open, so the controller stops
                    // completely; setConnected then receives null sockets because stopAll closed
                    // them.
                    this.stopAll();
                    this.channel.setConnected(false, this.tcpSocket, this.udpSocket);
                }
            } else {
                // Disabling drops the heartbeat and the channel id and returns to WaitForTCP, from
                // which a later enable can reopen sockets.
                this.stopHeartbeat();
                this.currentChannel = -1;
                this.state = ControllerState.WaitForTCP;
                this.channel.setConnected(false, this.tcpSocket, this.udpSocket);
            }
        }
    }

    /**
     * The sender captures the socket, both ids and the host at this moment, so call this after
     * openSockets and after currentChannel and nextChannel are set.
     */
    public final void startHeartbeat(Context context) {
        this.stopHeartbeat();
        String host = ServiceLocator.persistentConfig.readString(context, "PushToTalkServerHost");
        DatagramSocket socket = this.tcpSocket;
        int id = this.currentChannel;
        int nextId = this.nextChannel;
        HeartbeatSender sender = new HeartbeatSender();
        sender.socket = socket;
        sender.sessionId = id;
        sender.port = nextId;
        sender.host = host;
        this.heartbeat = sender;
        // A newly built sender has no thread yet, so this branch always starts one.
        if (sender.thread == null) {
            sender.thread = new Thread(sender);
            sender.stopRequested = false;
            sender.thread.start();
        }
    }

    /**
     * The connection is stopped before the heartbeat thread is joined and the sockets it sends on
     * are closed.
     */
    public final void stopAll() {
        if (this.connection != null) {
            this.connection.stop();
            this.connection = null;
        }
        this.stopHeartbeat();
        this.closeSockets();
        this.state = ControllerState.Stopped;
    }

    public final void stopHeartbeat() {
        if (this.heartbeat != null) {
            HeartbeatSender sender = this.heartbeat;
            if (sender.thread != null) {
                sender.stopRequested = true;
                if (sender.thread.isAlive()) {
                    // Notifying on the thread object wakes the sender from its 100 ms wait so it
                    // sees stopRequested at once.
                    synchronized (sender.thread) {
                        sender.thread.notify();
                    }
                }

                try {
                    // Blocks the caller until the loop exits; if interrupted, it stops waiting but
                    // still clears the references.
                    sender.thread.join();
                } catch (InterruptedException ignored) {
                }

                sender.thread = null;
                sender.stopRequested = false;
            }
            this.heartbeat = null;
        }
    }

    public enum ControllerState {
        Stopped,
        WaitForTCP,
        Error,
        WaitForListenerAcknowledgment,
        WaitForOutputAcknowledgment,
        Ready,
        SwitchingChannel,
    }

    /**
     * Adapter handed to the connection layer: isEnabled reflects talking, and getToken returns the
     * outer controller.
     */
    public final class ControllerHost implements ConnectionConfig {

        @Override
        public final boolean isEnabled() {
            return PushToTalkController.this.talking;
        }

        @Override
        public final Object getToken() {
            return PushToTalkController.this;
        }

        @Override
        public final HashMap getCodecMap() {
            // Maps each short message type id to the object that handles it; id 7 has no entry.
            HashMap codecs = new HashMap<>();
            codecs.put((short) 0, StatusPacket.INSTANCE);
            codecs.put((short) 1, AckPacket.INSTANCE);
            codecs.put((short) 2, TimestampPacket.INSTANCE);
            codecs.put((short) 3, BooleanReplyPacket.INSTANCE);
            codecs.put((short) 4, ChannelState.SUSPEND);
            codecs.put((short) 5, NoopPacket.INSTANCE);
            codecs.put((short) 6, ChannelState.ACK_WAIT);
            codecs.put((short) 8, ChannelsPacket.INSTANCE);
            codecs.put((short) 9, ChannelListPacket.INSTANCE);
            codecs.put((short) 10, TalkerPacket.INSTANCE);
            codecs.put((short) 11, ChannelState.RESUME);
            codecs.put((short) 12, SettingsPacket.INSTANCE);
            codecs.put((short) 13, BooleanPacket.INSTANCE);
            return codecs;
        }

        @Override
        public final short getProtocolId() {
            return 7;
        }

        @Override
        public final PublicKey getPublicKey(Context context) {
            if (context != null) {
                // Sizes the buffer from available() and reads the resource with a single read
                // call.
                InputStream inputStream = context.getResources().openRawResource(2131689479);
                try {
                    byte[] data = new byte[inputStream.available()];
                    inputStream.read(data);
                    inputStream.close();

                    StringBuilder cleaned = new StringBuilder();
                    String content = StringUtils.decode(data).trim();
                    // Splits on byte-order marks and line breaks, then drops lines that start with
                    // five dashes, leaving only the Base64 body of a PEM-style key.
                    String[] lines = content.split("[\ufeff\n\r]");

                    for (String line : lines) {
                        if (line != null && !line.startsWith("-----")) {
                            cleaned.append(line);
                        }
                    }

                    byte[] keyBytes = Base64.decode(cleaned.toString(), Base64.DEFAULT);
                    return RsaCipher.parsePublicKey(keyBytes);
                } catch (Exception ignored) {
                }
            }
            // Reached for a null context or for any read, decode or parse failure.
            return null;
        }

        @Override
        public final void resolveTarget(Context context, HostPort target) {
            // Host and port are read from persistent configuration on every call; a missing port
            // reads as zero.
            target.host = ServiceLocator.persistentConfig.readString(context, "PushToTalkServerHost");
            target.port = ServiceLocator.persistentConfig.readIntOrZero(context, "PushToTalkServerPort");
        }
    }

    public final class ControllerListener implements ConnectionListener {

        @Override
        public final void onConnectFailed() {
        }

        @Override
        public final void onDisconnected(Context context) {
            // A dropped connection is handled as a disable, which returns the controller to
            // WaitForTCP.
            PushToTalkController.this.setEnabled(context, false);
        }

        @Override
        public final void onPoll() {
            PushToTalkManager manager = PushToTalkController.this.channel;

            if (manager.secondaryTalker != null) {
                long now = System.currentTimeMillis();
                // talkerStart acts as a deadline here: once the current time passes it, the
                // secondary talker is cleared and a talker-change broadcast is sent.
                if (now > manager.talkerStart) {
                    manager.secondaryTalker = null;
                    manager.talkerStart = 0L;
                    StringUtils.sendAction(manager.context, "PushToTalkManager.PTT_CHANNEL_TALKER_CHANGE", null);
                }
            }
        }
    }
}
