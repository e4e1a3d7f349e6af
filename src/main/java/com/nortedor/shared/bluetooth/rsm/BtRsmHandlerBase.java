/*
 * Holds the context, device, adapter and callback that every speaker-mic handler is built with.
 * Subclasses override start and stop, which do nothing here.
 */
package com.nortedor.shared.bluetooth.rsm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.nortedor.shared.bluetooth.BluetoothAwareHelper;

public abstract class BtRsmHandlerBase {

    protected final Context m_context;
    protected final BluetoothDevice m_btDevice;
    protected final BluetoothAdapter m_btAdapter;
    protected final BluetoothAwareHelper.BtRsmCallback m_btRsmCallback;

    protected BtRsmHandlerBase(final Context context,
                               final BluetoothDevice btDevice, final BluetoothAdapter btAdapter,
                               final BluetoothAwareHelper.BtRsmCallback btRsmCallback) {

        m_context = context;
        m_btDevice = btDevice;
        m_btAdapter = btAdapter;
        m_btRsmCallback = btRsmCallback;
    }

    /**
     * The fields are final, so a handler stays tied to one device.
     */
    public BluetoothDevice getBtDevice() {
        return m_btDevice;
    }

    public void start() {
    }

    public void stop() {
    }
}
