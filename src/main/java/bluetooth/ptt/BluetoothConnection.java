/*
 * Base for the push-to-talk transports: it keeps the context, device, adapter and listener that
 * each subclass uses to open its link and report button events, and it leaves connect and
 * disconnect to the subclass.
 */
package bluetooth.ptt;

import app.bluetooth.ptt.PttClient;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

public abstract class BluetoothConnection {
    public final BluetoothAdapter adapter;
    public final Context context;
    public final BluetoothDevice device;
    public final PttClient.StateListener listener;

    public BluetoothConnection(final Context context, final BluetoothDevice device, final BluetoothAdapter adapter, final PttClient.StateListener listener) {
        this.context = context;
        this.device = device;
        this.adapter = adapter;
        this.listener = listener;
    }

    public abstract void connect();

    public abstract void disconnect();
}
