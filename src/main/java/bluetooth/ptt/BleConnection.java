/*
 * Connects to a push-to-talk button device over Bluetooth Low Energy. connect opens a GATT client,
 * and ConnectionGattCallback receives the device's notifications and turns them into button
 * events. The three pressed flags here are state shared with that callback, which compares each
 * notification against them so only changes are reported. disconnect closes the client and resets
 * the flags, and connect always calls it first.
 */
package bluetooth.ptt;

import app.bluetooth.ptt.PttClient;

import androidx.core.content.ContextCompat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class BleConnection extends BluetoothConnection {

    public static final UUID SERVICE_UUID = UUID.fromString("492a34ac-54a0-4d75-9c7b-160ac9791d11");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("492abeef-54a0-4d75-9c7b-160ac9791d11");
    public static final UUID DESCRIPTOR_UUID;
    /**
     * Holds a back-reference to this connection so its callbacks can read and update the pressed
     * flags and reach the listener.
     */
    public final ConnectionGattCallback gattCallback;
    public BluetoothGatt gatt;
    /**
     * Last reported state of each button; ConnectionGattCallback reports a button only when a new
     * notification differs from this value.
     */
    public boolean ptt1Pressed;
    public boolean ptt2Pressed;
    public boolean sosPressed;

    static {
        UUID.fromString("492adead-54a0-4d75-9c7b-160ac9791d11");
        UUID.fromString("492acaef-54a0-4d75-9c7b-160ac9791d11");
        UUID.fromString("492a57a7-54a0-4d75-9c7b-160ac9791d11");
        UUID.fromString("492abfae-54a0-4d75-9c7b-160ac9791d11");
        // Descriptor that ConnectionGattCallback writes with the enable-notification value so the
        // device starts sending button changes.
        DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    }

    public BleConnection(final Context context, final BluetoothDevice bluetoothDevice, final BluetoothAdapter bluetoothAdapter, final PttClient.StateListener stateListener) {
        super(context, bluetoothDevice, bluetoothAdapter, stateListener);
        this.gattCallback = new ConnectionGattCallback(this);
    }

    @Override
    public final void connect() {
        // Tearing down first means a repeated connect never leaves an earlier GATT client open,
        // and the pressed flags start cleared.
        disconnect();
        if (this.gatt == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Without BLUETOOTH_CONNECT on Android 12 and later, connect returns with gatt
                // still null and nothing is reported to the listener.
                if (ContextCompat.checkSelfPermission(this.context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // autoConnect is true, so the system keeps waiting for the device to become available
            // instead of failing when it is out of range.
            this.gatt = this.device.connectGatt(this.context, true, this.gattCallback);
        }
    }

    @Override
    public final void disconnect() {
        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            // close releases the client after the link is dropped; nulling gatt is what lets the
            // next connect build a new one.
            this.gatt.close();
            this.gatt = null;
        }
        // The flags are cleared without any onButton release events being sent.
        this.ptt1Pressed = false;
        this.ptt2Pressed = false;
        this.sosPressed = false;
    }
}
