/*
 * Connects to a Bluetooth LE speaker-mic over GATT and reports its button states. start() tears
 * down any earlier link and, when permission allows, opens a GATT client with automatic connect.
 * The callback discovers services, enables button notifications by writing the client
 * configuration descriptor, and decodes each notification's first byte as a bit mask. The three
 * pressed flags are shared by the callback and stop(), so callbacks fire only on changes.
 * getAvailableDevice pairs a scanned "XCOMM" device with a bonded LE device of matching name.
 */
package com.nortedor.shared.bluetooth.rsm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.nortedor.shared.Tools;
import com.nortedor.shared.bluetooth.BluetoothAwareHelper;

import java.util.Set;
import java.util.UUID;

public class BtRsmCrosscallXCommHandler extends BtRsmHandlerBase {

    private static final UUID XCOMM_SERVICE_ID = UUID.fromString("492a34ac-54a0-4d75-9c7b-160ac9791d11");
    private static final UUID XCOMM_CHARAC_BUTTON = UUID.fromString("492abeef-54a0-4d75-9c7b-160ac9791d11");
    private static final UUID XCOMM_CHARAC_LED = UUID.fromString("492adead-54a0-4d75-9c7b-160ac9791d11");
    private static final UUID XCOMM_CHARAC_AUDIO = UUID.fromString("492acaef-54a0-4d75-9c7b-160ac9791d11");
    private static final UUID XCOMM_CHARAC_COMMON = UUID.fromString("492a57a7-54a0-4d75-9c7b-160ac9791d11");
    private static final UUID XCOMM_CHARAC_BUTTON_MAP = UUID.fromString("492abfae-54a0-4d75-9c7b-160ac9791d11");

    /**
     * The standard Client Characteristic Configuration descriptor (0x2902); writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device push changes.
     */
    private static final UUID BLE_GATT_CLIENT_CHARAC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public BtRsmCrosscallXCommHandler(final Context context,
                                      final BluetoothDevice btDevice, final BluetoothAdapter btAdapter,
                                      final BluetoothAwareHelper.BtRsmCallback btRsmCallback) {
        super(context, btDevice, btAdapter, btRsmCallback);
    }

    @Override
    public void start() {

        stop();

        // connectGatt needs BLUETOOTH_CONNECT from Android 12 on. Without it, start does nothing
        // and m_bleGatt stays null.
        final boolean needsPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

        if ((m_bleGatt == null) && (!needsPermission || Tools.Android.Permission.check(m_context, Manifest.permission.BLUETOOTH_CONNECT))) {
            // With autoConnect true, the stack waits for the device and reconnects when it comes
            // back into range, instead of failing after one attempt.
            m_bleGatt = m_btDevice.connectGatt(m_context, true, m_gattCallback);
        }
    }

    @Override
    public void stop() {

        final BluetoothGatt bleGatt = m_bleGatt;
        if (bleGatt != null) {

            // After close no further callbacks arrive. The flags are then cleared without
            // callbacks, so a key held at stop is not reported released.
            bleGatt.disconnect();
            bleGatt.close();

            m_bleGatt = null;
        }

        m_ptt_1_pressed = false;
        m_ptt_2_pressed = false;
        m_sos_pressed = false;
    }

    private BluetoothGatt m_bleGatt;
    /**
     * Last reported state of each key; notifications are compared against these so that only edges
     * reach m_btRsmCallback.
     */
    private boolean m_ptt_1_pressed;
    private boolean m_ptt_2_pressed;
    private boolean m_sos_pressed;

    private final BluetoothGattCallback m_gattCallback = getGattCallback();
    private BluetoothGattCallback getGattCallback() {

        return new BluetoothGattCallback() {

            @SuppressLint("MissingPermission")
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {

                // Characteristics are only available after discovery, so the rest of the setup
                // waits for onServicesDiscovered.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Keys cannot be held across a lost link, so report held keys as released.
                    if (m_ptt_1_pressed) {
                        m_ptt_1_pressed = false;
                        m_btRsmCallback.onKeyChange(BluetoothAwareHelper.BtRsmKey.PTT_1, false);
                    }
                    if (m_ptt_2_pressed) {
                        m_ptt_2_pressed = false;
                        m_btRsmCallback.onKeyChange(BluetoothAwareHelper.BtRsmKey.PTT_2, false);
                    }
                    // SOS is only ever reported as a panic raise, never as a release, so it is
                    // just cleared here.
                    m_sos_pressed = false;
                }
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

                // If the service, characteristic or descriptor is missing, setup stops here with
                // no retry and no key events arrive.
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    final BluetoothGattService bleGattService = gatt.getService(XCOMM_SERVICE_ID);
                    if (bleGattService != null) {

                        final BluetoothGattCharacteristic characteristic = bleGattService.getCharacteristic(XCOMM_CHARAC_BUTTON);
                        if (characteristic != null) {

                            // This only enables local delivery; the descriptor write below is what
                            // tells the device to send notifications.
                            gatt.setCharacteristicNotification(characteristic, true);

                            final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BLE_GATT_CLIENT_CHARAC_CONFIG);
                            if (descriptor != null) {

                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            }

            @Override
            public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

                if (characteristic.getUuid().equals(XCOMM_CHARAC_BUTTON)) {

                    final byte[] bytes = characteristic.getValue();
                    if ((bytes != null) && (bytes.length > 0)) {

                        // Bit 0 is PTT_1, bit 2 is PTT_2 and bit 1 is SOS. For example, 0x05 means
                        // both PTT keys are pressed. A following 0x04 reports only PTT_1 released.
                        final boolean ptt_1_pressed = (bytes[0] & 0x1) != 0;
                        final boolean ptt_2_pressed = (bytes[0] & 0x4) != 0;
                        final boolean sos_pressed = (bytes[0] & 0x2) != 0;

                        if (ptt_1_pressed != m_ptt_1_pressed) {
                            m_ptt_1_pressed = ptt_1_pressed;
                            m_btRsmCallback.onKeyChange(BluetoothAwareHelper.BtRsmKey.PTT_1, ptt_1_pressed);
                        }

                        if (ptt_2_pressed != m_ptt_2_pressed) {
                            m_ptt_2_pressed = ptt_2_pressed;
                            m_btRsmCallback.onKeyChange(BluetoothAwareHelper.BtRsmKey.PTT_2, ptt_2_pressed);
                        }

                        // Only the press edge calls onRaisePanic. The release just resets the flag
                        // so that the next press raises panic again.
                        if (sos_pressed != m_sos_pressed) {
                            m_sos_pressed = sos_pressed;
                            if (sos_pressed) {
                                m_btRsmCallback.onRaisePanic();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * For each scanned device named "XCOMM…", this looks for a bonded device of type LE only whose
     * name starts with that scanned name. For example, "XCOMM-12" matches a bonded "XCOMM-12". The
     * first match in scannedDevices order wins; otherwise null is returned.
     */
    public static BluetoothDevice getAvailableDevice(final Set<BluetoothDevice> scannedDevices, final Set<BluetoothDevice> bondedDevices) {

        BluetoothDevice btDevice = null;

        for (final BluetoothDevice scannedDevice : scannedDevices) {

            final String scannedName = Tools.Strings.emptyIfNull(scannedDevice.getName());
            if (scannedName.startsWith("XCOMM")) {
                for (final BluetoothDevice bondedDevice : bondedDevices) {
                    if (bondedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        if (Tools.Strings.emptyIfNull(bondedDevice.getName()).startsWith(scannedName)) {
                            btDevice = bondedDevice;
                            break;
                        }
                    }
                }
            }

            if (btDevice != null) {
                break;
            }
        }

        return btDevice;
    }
}
