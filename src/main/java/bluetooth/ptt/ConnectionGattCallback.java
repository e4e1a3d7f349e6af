/*
 * Handles GATT events for a BleConnection. Once the link is up it discovers services, enables
 * notifications on the button characteristic, and then decodes each notified byte into press and
 * release events. The pressed flags it compares and updates live on the BleConnection, which
 * disconnect also resets. When the link drops, it reports release for any push-to-talk button
 * still held.
 */
package bluetooth.ptt;

import app.bluetooth.ptt.PttClient;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

public final class ConnectionGattCallback extends BluetoothGattCallback {
    public final BleConnection connection;

    public ConnectionGattCallback(final BleConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onCharacteristicChanged(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        // Notifications from any other characteristic are ignored.
        if (!bluetoothGattCharacteristic.getUuid().equals(BleConnection.CHARACTERISTIC_UUID)) {
            return;
        }
        final byte[] value = bluetoothGattCharacteristic.getValue();
        // An empty or null value is dropped; only the first byte is read. For example, 0x05 means
        // PTT 1 and PTT 2 are pressed and SOS is not.
        if (value != null && value.length > 0) {
            // Button state bit flags: 0x1 = PTT 1, 0x4 = PTT 2, 0x2 = SOS
            final boolean ptt1Pressed = (value[0] & 0x1) != 0x0;
            final boolean ptt2Pressed = (value[0] & 0x4) != 0x0;
            final boolean sosPressed = (value[0] & 0x2) != 0x0;
            final BleConnection connection = this.connection;
            // Each flag is stored before the listener is called, so the listener already sees the
            // new state on the connection.
            if (ptt1Pressed != connection.ptt1Pressed) {
                connection.ptt1Pressed = ptt1Pressed;
                connection.listener.onButton(PttClient.ButtonType.PTT_1, ptt1Pressed);
            }
            if (ptt2Pressed != connection.ptt2Pressed) {
                connection.ptt2Pressed = ptt2Pressed;
                connection.listener.onButton(PttClient.ButtonType.PTT_2, ptt2Pressed);
            }
            if (sosPressed != connection.sosPressed) {
                connection.sosPressed = sosPressed;
                // SOS changes are not reported through onButton; a press triggers onUpdate, and a
                // release only updates the flag.
                if (sosPressed) {
                    connection.listener.onUpdate();
                }
            }
        }
    }

    @Override
    public final void onCharacteristicRead(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int status) {
    }

    @Override
    public final void onConnectionStateChange(final BluetoothGatt bluetoothGatt, final int status, final int newState) {
        // Services must be discovered before the characteristic can be used.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            bluetoothGatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A key cannot stay held across a lost link, so held keys are reported released.
            final BleConnection connection = this.connection;
            if (connection.ptt1Pressed) {
                connection.ptt1Pressed = false;
                connection.listener.onButton(PttClient.ButtonType.PTT_1, false);
            }
            if (connection.ptt2Pressed) {
                connection.ptt2Pressed = false;
                connection.listener.onButton(PttClient.ButtonType.PTT_2, false);
            }
            // SOS is cleared without any call to the listener.
            connection.sosPressed = false;
        }
    }

    @Override
    public final void onServicesDiscovered(final BluetoothGatt bluetoothGatt, final int status) {
        // A missing service, characteristic or descriptor ends setup silently, and no button
        // events arrive.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            final BluetoothGattService service = bluetoothGatt.getService(BleConnection.SERVICE_UUID);
            if (service == null) {
                return;
            }
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleConnection.CHARACTERISTIC_UUID);
            if (characteristic == null) {
                return;
            }
            // This turns on notification delivery only on the phone's side; the descriptor write
            // below is what asks the device to start sending.
            bluetoothGatt.setCharacteristicNotification(characteristic, true);
            final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleConnection.DESCRIPTOR_UUID);
            if (descriptor == null) {
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }
}
