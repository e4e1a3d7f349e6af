package app.tunnel;

import android.content.Context;

/**
 * Told of a failed connect, a closed connection and each pass of the connection loop.
 */
public interface ConnectionListener {
    void onConnectFailed();

    void onDisconnected(Context context);

    void onPoll();
}
