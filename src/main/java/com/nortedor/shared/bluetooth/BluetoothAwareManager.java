/*
 * Reference-counts helper handles over a single, lazily created BluetoothAwareState. The first
 * acquire builds and initializes the state, each acquire returns a new helper bound to it, and the
 * release that empties the list terminates and drops it. Acquire and release are serialized on the
 * helper list, and permission changes are forwarded only while a state exists.
 */
package com.nortedor.shared.bluetooth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BluetoothAwareManager
{
	public static final UUID BT_UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // Serial Port Profile (Bluetooth Specification).

	/**
	 * Serves as both the lock and the reference count; whether it is empty decides when the state
	 * is created or torn down.
	 */
	private static final List<BluetoothAwareHelper> m_bluetoothAwareHelpers = new ArrayList<>();
	private static BluetoothAwareState m_bluetoothAwareState;


	public static BluetoothAwareHelper acquireBluetoothAwareHelper(Context ctx)
	{
		BluetoothAwareHelper bta = null;

		// A null context returns null and leaves the count unchanged.
		if (ctx != null) {
			synchronized (m_bluetoothAwareHelpers) {
				if (m_bluetoothAwareHelpers.isEmpty()) {
					initializeManagerState(ctx);
				}

				bta = new BluetoothAwareHelper(m_bluetoothAwareState);
				m_bluetoothAwareHelpers.add(bta);
			}
		}

		return bta;
	}

	public static void releaseBluetoothAwareHelper(BluetoothAwareHelper bta)
	{
		if (bta != null) {
			synchronized (m_bluetoothAwareHelpers) {
				// Removing an unknown or already released helper returns false, so it cannot cause
				// a second teardown.
				if (m_bluetoothAwareHelpers.remove(bta) && m_bluetoothAwareHelpers.isEmpty()) {
					finalizeManagerState();
				}
			}
		}
	}

	public static void onBluetoothPermissionChange()
	{
		// Does nothing between the last release and the next acquire, while the state is null.
		if (null != m_bluetoothAwareState) {
			m_bluetoothAwareState.onBtPermissionChange();
		}
	}

	private static void initializeManagerState(Context ctx)
	{
		// The application context outlives the caller's context, so the static state is not tied
		// to the caller's lifetime.
		m_bluetoothAwareState = new BluetoothAwareState(ctx.getApplicationContext());
		m_bluetoothAwareState.initialize();
	}

	private static void finalizeManagerState()
	{
		m_bluetoothAwareState.terminate();
		m_bluetoothAwareState = null;
	}


	private BluetoothAwareManager() {}
}
