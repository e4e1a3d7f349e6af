package app.tunnel;

import android.content.Context;

import com.nortedor.shared.connect.ConnectAddress;
import com.nortedor.shared.connect.IConnectionListener;
import com.nortedor.shared.connect.IServerSyncSettingProvider;
import com.nortedor.shared.connect.ServerSyncTask;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;

import net.dralafen.core.PendingCall;

import java.security.PublicKey;
import java.util.Map;

/**
 * A server link run by the shared connection engine (ServerSyncTask): framing, secure session,
 * identify (code 0) and keep-alive (code 1) as the engine does them, with the handlers, address and
 * key that the ConnectionConfig supplies. A PendingCall sent here completes when its command does,
 * with the command's result.
 */
public final class ConnectionManager {
    public final ServerSyncTask task;

    public ConnectionManager(Context context, final ConnectionListener listener, final ConnectionConfig config) {
        this.task = new ServerSyncTask(context, new IServerSyncSettingProvider() {
            @Override
            public Object getTag() {
                return config.getToken();
            }

            @Override
            public void fillAddress(Context context, ConnectAddress connectAddress) {
                HostPort target = new HostPort();
                config.resolveTarget(context, target);
                connectAddress.Host = target.host;
                connectAddress.Port = target.port;
            }

            @Override
            public PublicKey getServerPublicKey(Context context) {
                return config.getPublicKey(context);
            }

            @Override
            @SuppressWarnings("unchecked")
            public Map<Short, ? extends ServerConnectionCommandImplementation> getCommandImplementations() {
                return (Map<Short, ServerConnectionCommandImplementation>) config.getCodecMap();
            }

            @Override
            public short getKeepAliveCommandCode() {
                return 1;
            }

            @Override
            public short getIdentifyCommandCode() {
                return 0;
            }

            @Override
            public short getStartSecureSessionCommandCode() {
                return config.getProtocolId();
            }

            @Override
            public boolean canAcceptCommands() {
                return config.isEnabled();
            }
        }, new IConnectionListener() {
            @Override
            public void onConnectionSucceed() {
            }

            @Override
            public void onConnectionFailed() {
                listener.onConnectFailed();
            }

            @Override
            public void onConnectionLooperLoop() {
                listener.onPoll();
            }

            @Override
            public void onConnectionClosed(Context context) {
                listener.onDisconnected(context);
            }
        });
    }

    public final void start() {
        task.start();
    }

    public final void stop() {
        task.stop();
    }

    /**
     * Queues the call's command (its code, with the token as parameters). A call the link does not
     * take is dropped without notice.
     */
    public final void send(final PendingCall call) {
        final ServerConnectionCommand command = new ServerConnectionCommand(call.code, call.token);
        command.setCompletionListener(() -> {
            call.result = command.getResult();
            call.complete(!command.getSuccess());
        });
        task.appendServerCommand(command);
    }
}
