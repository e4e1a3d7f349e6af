/*
 * Applies the result of a finished PendingCall to a PushToTalkController, with type choosing how.
 * Type 0 is a talk grant: a true result while the manager is still acquiring switches it to
 * recording and hands the rx worker to ThreadWaker. Every other type is a channel-switch reply,
 * which is honoured only while the controller is in SwitchingChannel.
 */
package app.audio;

import app.protocol.PacketData;
import app.util.ThreadWaker;

import net.dralafen.core.CompletionListener;
import net.dralafen.core.PendingCall;

/**
 * Handles the completion of a pending server call for the push-to-talk controller.
 */
public final class StateUpdateTask implements CompletionListener {

    public final int type;

    public final PushToTalkController controller;

    public final PendingCall result;

    public StateUpdateTask(PushToTalkController controller, PendingCall result, int type) {
        this.controller = controller;
        this.result = result;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                PushToTalkController controller0 = this.controller;
                // Throws NullPointerException if the task was built without a controller.
                controller0.getClass();
                PendingCall data0 = this.result;
                if (data0.success) {
                    // A failed call or a null or false result leaves the manager untouched.
                    Boolean successNull0 = (Boolean) data0.result;

                    if (successNull0 != null && successNull0) {
                        PushToTalkManager channel = controller0.channel;


                        // A grant that arrives after acquiring has been cleared is ignored.
                        if (channel.acquiring) {
                            boolean isRx = false;
                            channel.updateTxEnabled(isRx);

                            CaptureWorker rxThread = channel.rxThread;
                            if (rxThread != null) {
                                // Marks the rx worker as sending and passes its thread to
                                // ThreadWaker.wakeWaitingThread.
                                rxThread.sending = true;
                                ThreadWaker.wakeWaitingThread(rxThread.thread);
                            }
                            channel.recording = true;
                            channel.updateState();
                        }
                    }
                }
                return;
            default:
                PushToTalkController controller1 = this.controller;
                // Replies that arrive in any other state, and failed calls, are dropped.
                if (controller1.state == PushToTalkController.ControllerState.SwitchingChannel) {
                    PendingCall data1 = this.result;
                    if (data1.success) {
                        PacketData packetData1 = (PacketData) data1.result;
                        if (packetData1.valid) {
                            controller1.ready = packetData1.valid;
                            controller1.currentChannel = packetData1.sequence;
                            // The values are compared before nextChannel is overwritten: a changed
                            // value needs new sockets and a new heartbeat, while an unchanged one
                            // goes straight to Ready.
                            boolean nextChannelChanged = controller1.nextChannel != packetData1.timeout;
                            controller1.nextChannel = packetData1.timeout;
                            controller1.key = packetData1.payload;
                            controller1.channel.toggleState = packetData1.info;
                            if (nextChannelChanged) {
                                // For example, when nextChannel 5 is replaced by 6, both sockets
                                // are reopened and the heartbeat restarts with port 6 and the
                                // reply's sequence as session id.
                                if (controller1.openSockets()) {
                                    controller1.state = PushToTalkController.ControllerState.WaitForListenerAcknowledgment;
                                    controller1.startHeartbeat(controller1.context);
                                } else {
                                    controller1.state = PushToTalkController.ControllerState.Error;
                                }
                            } else {
                                controller1.state = PushToTalkController.ControllerState.Ready;
                                controller1.channel.setConnected(true, controller1.tcpSocket, controller1.udpSocket);
                            }
                        } else {
                            // An invalid reply tears everything down and reports disconnected; the
                            // sockets passed here are null because stopAll closed them.
                            controller1.stopAll();
                            controller1.channel.setConnected(false, controller1.tcpSocket, controller1.udpSocket);
                        }
                    }
                }
                return;
        }


    }
}
