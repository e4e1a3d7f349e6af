/*
 * Handles three server-pushed commands in one class, each instance told apart by its code, which
 * change the push-to-talk state on the controller and its manager. Code 4 starts sending from the
 * capture worker if the lock is still wanted. Code 6 moves the controller from waiting for
 * listener acknowledgment to Ready and hands both sockets to the manager. Code 11 stops sending if
 * recording. Every code is acknowledged with an empty reply even when its state check fails.
 */
package app.protocol;

import app.audio.PushToTalkController;
import app.audio.PushToTalkManager;
import app.audio.CaptureWorker;
import app.util.ThreadWaker;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;

import java.io.IOException;

/**
 * The push-to-talk pushes that change the client's state, without data, each answered with an
 * empty reply: SUSPEND (command 4) grants the channel lock asked for, so recording starts;
 * ACK_WAIT (command 6) confirms the listening port, so the link is ready; RESUME (command 11)
 * takes the lock back, so recording stops and playback resumes.
 */
public final class ChannelState extends ServerConnectionCommandImplementation {
    public static final ChannelState SUSPEND = new ChannelState(4);
    public static final ChannelState ACK_WAIT = new ChannelState(6);
    public static final ChannelState RESUME = new ChannelState(11);

    /**
     * The command code this instance handles; it picks the branch in processRequest.
     */
    public final int code;

    private ChannelState(int code) {
        super(false);
        this.code = code;
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand) {
        // Sent by the server only.
        return null;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException {
        PushToTalkController controller = (PushToTalkController) serverConnectionContext.getSettingProvider().getTag();
        PushToTalkManager manager = controller.channel;
        if (code == 4) {
            // As a granted want-to-talk reply: only while the lock is still wanted.
            if (manager.acquiring) {
                // updateTxEnabled gets false here and true when code 11 ends recording, so the two
                // branches mirror each other.
                manager.updateTxEnabled(false);
                CaptureWorker capture = manager.rxThread;
                // With no capture worker, only the recording flag and the state are updated.
                if (capture != null) {
                    // sending is set before the wake call, so the woken capture thread finds the
                    // new value.
                    capture.sending = true;
                    ThreadWaker.wakeWaitingThread(capture.thread);
                }
                manager.recording = true;
                manager.updateState();
            }
        } else if (code == 6) {
            // A late or repeated code 6 in any other controller state changes nothing but is still
            // acknowledged.
            if (controller.state == PushToTalkController.ControllerState.WaitForListenerAcknowledgment) {
                controller.stopHeartbeat();
                controller.state = PushToTalkController.ControllerState.Ready;
                manager.setConnected(true, controller.tcpSocket, controller.udpSocket);
            }
        } else if (manager.recording) {
            manager.recording = false;
            CaptureWorker capture = manager.rxThread;
            if (capture != null) {
                capture.sending = false;
                ThreadWaker.wakeWaitingThread(capture.thread);
            }
            // Mirrors code 4 in reverse: sending stops first, then transmit is re-enabled and the
            // state refreshed.
            manager.updateTxEnabled(true);
            manager.updateState();
        }
        // Sent for every code whether or not the state changed.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, new byte[0]));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException {
        return serverConnectionContext.protocolError();
    }
}
