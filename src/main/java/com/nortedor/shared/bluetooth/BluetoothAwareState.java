/*
 * Keeps the shared Bluetooth picture: adapter power state, bonded devices, and devices connected
 * on the headset and A2DP profiles, kept current from profile proxies and system broadcasts.
 * initialize() records the adapter state, requests both profile proxies and registers one
 * receiver. Each adapter-state or profile broadcast recomputes the affected device set; when it
 * changed, profile callbacks are notified and the RSM device choice is rechecked. At most one RSM
 * handler is active: it is chosen while RSM callbacks exist and stopped when none remain, and its
 * events return through an internal dispatcher that fans them out to the registered RSM callbacks.
 * terminate() undoes the setup and stops the handler.
 */
package com.nortedor.shared.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.Tools;
import com.nortedor.shared.bluetooth.BluetoothAwareHelper.BtProfileStateChangeCallback;
import com.nortedor.shared.bluetooth.BluetoothAwareHelper.BtRsmCallback;
import com.nortedor.shared.bluetooth.BluetoothAwareHelper.BtRsmKey;
import com.nortedor.shared.bluetooth.rsm.BtRsmAinaPttHandler;
import com.nortedor.shared.bluetooth.rsm.BtRsmCrosscallXCommHandler;
import com.nortedor.shared.bluetooth.rsm.BtRsmHandlerBase;

import java.util.HashSet;
import java.util.Set;

class BluetoothAwareState
{
	private final Context m_context;
	/**
	 * Grows only: refreshBtBondedDevices adds entries and nothing in this class removes them.
	 */
	private final Set<BluetoothDevice> m_bondedDevices = new HashSet<>();
	private final Set<BluetoothDevice> m_connectedHeadsetDevices = new HashSet<>();
	private final Set<BluetoothDevice> m_connectedA2dpDevices = new HashSet<>();
	/**
	 * Both callback sets are guarded by their own monitors; notifiers copy them under the lock and
	 * call out after releasing it.
	 */
	private final Set<BtProfileStateChangeCallback> m_btProfileStateChangeCallbacks = new HashSet<>();
	private final Set<BtRsmCallback> m_btRsmCallbacks = new HashSet<>();
	/**
	 * Passed to each RSM handler as its event sink; forwards every handler event to the RSM
	 * callbacks registered at the moment of the event.
	 */
	private final BtRsmCallback m_btRsmDispatcherCallback = new BtRsmCallback ()
	{
		@Override
		public void onKeyChange(BtRsmKey key, boolean state)
		{
			dispatchRsmKeyChange(key, state);
		}

		@Override
		public void onRaisePanic() {
			dispatchRsmRaisePanic();
		}
	};
	private final BluetoothAdapter m_bluetoothAdapter;
	/**
	 * Stores each proxy as it arrives and counts down the requests made in acquireBtProxies
	 * towards the first full device refresh.
	 */
	private final BluetoothProfile.ServiceListener m_btProfileServiceListener = new BluetoothProfile.ServiceListener()
	{
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy)
		{
			switch (profile) {
				case BluetoothProfile.HEADSET:
				{
					m_btProfileHeadset = (BluetoothHeadset)proxy;
					onAwaitedBtProfileConnected();
					break;
				}

				case BluetoothProfile.A2DP:
				{
					m_btProfileA2dp = (BluetoothA2dp)proxy;
					onAwaitedBtProfileConnected();
					break;
				}
			}
		}

		@Override
		public void onServiceDisconnected(int profile)
		{
			// Dropping a proxy leaves its device set as it is; the next refresh for that profile
			// sees a null proxy and empties the set.
			switch (profile) {
				case BluetoothProfile.HEADSET: m_btProfileHeadset = null; break;
				case BluetoothProfile.A2DP   : m_btProfileA2dp = null; break;
			}
		}
	};
	private BtAwareStateReceiver m_btAwareStateReceiver;
	private BluetoothHeadset m_btProfileHeadset;
	private BluetoothA2dp m_btProfileA2dp;
	private BtRsmHandlerBase m_btRsmHandler;
	/**
	 * Last adapter state seen; it stays Integer.MIN_VALUE until initialize() runs, so isEnabled()
	 * reports false before then.
	 */
	private int m_btState;
	/**
	 * Proxy requests accepted by getProfileProxy that onServiceConnected has not yet answered.
	 */
	private int m_awaitedProfileCount;


	BluetoothAwareState(Context context)
	{
		m_context = context;
		// Null when no BluetoothManager or adapter is available; initialize() then treats the
		// adapter as off.
		m_bluetoothAdapter = getBluetoothAdapter(context);
		m_btState = Integer.MIN_VALUE;
	}

	/**
	 * setBtState runs while both proxies are still null, so the connected sets start empty and are
	 * filled once every requested proxy has arrived. The receiver is registered last, so
	 * broadcasts sent before that point are not seen.
	 */
	void initialize()
	{
		// Update the current bluetooth state.
		setBtState(m_bluetoothAdapter != null ? m_bluetoothAdapter.getState() : BluetoothAdapter.STATE_OFF);

		// Ask for bluetooth profiles connections.
		acquireBtProxies();

		// Monitor bluetooth state changes.
		registerBtAwareStateReceivers();
	}

	/**
	 * Leaves the device sets and callback sets untouched; the manager discards the whole object
	 * right afterwards.
	 */
	void terminate()
	{
		// Stop monitoring bluetooth state changes.
		unregisterBtAwareStateReceivers();

		// Release held bluetooth profiles.
		releaseBtProxies();

		// Stop any running RSM handling.
		stopBtRsmConnection();
	}

	/**
	 * Permission may have been granted since the last refresh, so both sets are re-read; here
	 * bonded devices can only be added, not removed.
	 */
	void onBtPermissionChange()
	{
		refreshBtBondedDevices();
		refreshBtConnectedDevices();
	}

	boolean isEnabled()
	{
		return BluetoothAdapter.STATE_ON == m_btState;
	}

	Set<BluetoothDevice> getBondedDevices()
	{
		// Returns a copy, so callers iterate a snapshot rather than the live set that broadcasts
		// modify.
		return new HashSet<>(m_bondedDevices);
	}

	Set<BluetoothDevice> getConnectedHeadsetDevices()
	{
		return new HashSet<>(m_connectedHeadsetDevices);
	}

	Set<BluetoothDevice> getConnectedA2dpDevices()
	{
		return new HashSet<>(m_connectedA2dpDevices);
	}

	void registerBtProfileStateChangeCallback(BtProfileStateChangeCallback cb)
	{
		if (cb != null) {
			synchronized (m_btProfileStateChangeCallbacks) {
				m_btProfileStateChangeCallbacks.add(cb);
			}
		}
	}

	void unregisterBtProfileStateChangeCallback(BtProfileStateChangeCallback cb)
	{
		if (cb != null) {
			synchronized (m_btProfileStateChangeCallbacks) {
				m_btProfileStateChangeCallbacks.remove(cb);
			}
		}
	}

	/**
	 * startRsm is computed under the lock, so only the registration that finds the set empty runs
	 * checkRsmConnections; later registrations join the handler that is already running.
	 */
	void registerRsmCallback(BtRsmCallback cb)
	{
		if (cb != null) {
			boolean startRsm;

			synchronized (m_btRsmCallbacks) {
				startRsm = m_btRsmCallbacks.isEmpty();
				m_btRsmCallbacks.add(cb);
			}

			if (startRsm) {
				checkRsmConnections();
			}
		}
	}

	/**
	 * The last removal stops the handler while still holding the callback lock, so a concurrent
	 * first registration waits until the stop has finished.
	 */
	void unregisterRsmCallback(BtRsmCallback cb)
	{
		if (cb != null) {
			synchronized (m_btRsmCallbacks) {
				m_btRsmCallbacks.remove(cb);

				if (m_btRsmCallbacks.isEmpty()) {
					stopBtRsmConnection();
				}
			}
		}
	}

	/**
	 * Takes a snapshot under the lock, then calls out without it, so a callback that registers or
	 * unregisters during the call does not disturb the iteration.
	 */
	private void dispatchRsmKeyChange(BtRsmKey key, boolean state)
	{
		Set<BtRsmCallback> callbacks;

		synchronized (m_btRsmCallbacks) {
			callbacks = new HashSet<>(m_btRsmCallbacks);
		}

		for (BtRsmCallback cb : callbacks) {
			cb.onKeyChange(key, state);
		}
	}

	/**
	 * Uses the same snapshot-then-call pattern as dispatchRsmKeyChange.
	 */
	private void dispatchRsmRaisePanic()
	{
		Set<BtRsmCallback> callbacks;

		synchronized (m_btRsmCallbacks) {
			callbacks = new HashSet<>(m_btRsmCallbacks);
		}

		for (BtRsmCallback cb : callbacks) {
			cb.onRaisePanic();
		}
	}

	/**
	 * Pools the headset and A2DP devices and tries the handler types in priority order:
	 * BtRsmAinaPttHandler first, and BtRsmCrosscallXCommHandler, which also receives the bonded
	 * set, only if the first finds no device. Example: with both kinds connected the first handler
	 * type wins; with neither, any running handler is stopped.
	 */
	private void checkRsmConnections()
	{
		BluetoothDevice btDevice;
		Set<BluetoothDevice> btDevices = new HashSet<>(m_connectedHeadsetDevices);
		BtRsmHandlerBase rsmHandler = null;

		btDevices.addAll(m_connectedA2dpDevices);

		// Check for AINA PTTs.
		btDevice = BtRsmAinaPttHandler.getAvailableDevice(m_context, btDevices);
		if (btDevice != null) {
			rsmHandler = new BtRsmAinaPttHandler(m_context, btDevice, m_bluetoothAdapter, m_btRsmDispatcherCallback);
		}

		// Check for Crosscall X-Comm Panic Buttons.
		if (rsmHandler == null) {
			btDevice = BtRsmCrosscallXCommHandler.getAvailableDevice(btDevices, m_bondedDevices);
			if (btDevice != null) {
				rsmHandler = new BtRsmCrosscallXCommHandler(m_context, btDevice, m_bluetoothAdapter, m_btRsmDispatcherCallback);
			}
		}

		// Start or stop the RSM handling.
		if (rsmHandler != null) {
			startBtRsmConnection(rsmHandler);
		} else {
			stopBtRsmConnection();
		}
	}

	/**
	 * Equality is by device only. When the new handler targets the same device, the running one is
	 * kept and newRsmHandler is never started, even if its class differs. A different device stops
	 * the old handler first, and the new one is then started.
	 */
	private void startBtRsmConnection(BtRsmHandlerBase newRsmHandler)
	{
		if ((m_btRsmHandler != null) && !m_btRsmHandler.getBtDevice().equals(newRsmHandler.getBtDevice())) {
			stopBtRsmConnection();
		}

		if (m_btRsmHandler == null) {
			m_btRsmHandler = newRsmHandler;
			m_btRsmHandler.start();
		}
	}

	/**
	 * Does nothing when no handler runs, so callers can invoke it without checking.
	 */
	private void stopBtRsmConnection()
	{
		if (m_btRsmHandler != null) {
			m_btRsmHandler.stop();
			m_btRsmHandler = null;
		}
	}

	private void acquireBtProxies()
	{
		// Resets the countdown. A request that getProfileProxy refuses is not counted, so the
		// refresh waits only for accepted requests; if both are refused, no proxy-driven refresh
		// happens.
		m_awaitedProfileCount = 0;

		if (m_bluetoothAdapter != null) {
			// A proxy already held is neither requested again nor counted.
			if (m_btProfileHeadset == null) {
				if (m_bluetoothAdapter.getProfileProxy(m_context, m_btProfileServiceListener, BluetoothProfile.HEADSET)) {
					m_awaitedProfileCount++;
				}
			}

			if (m_btProfileA2dp == null) {
				if (m_bluetoothAdapter.getProfileProxy(m_context, m_btProfileServiceListener, BluetoothProfile.A2DP)) {
					m_awaitedProfileCount++;
				}
			}
		}
	}

	private void releaseBtProxies()
	{
		if (m_btProfileHeadset != null) {
			if (m_bluetoothAdapter != null) {
				m_bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, m_btProfileHeadset);
			}

			m_btProfileHeadset = null;
		}

		if (m_btProfileA2dp != null) {
			if (m_bluetoothAdapter != null) {
				m_bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, m_btProfileA2dp);
			}

			m_btProfileA2dp = null;
		}
	}

	private void onAwaitedBtProfileConnected()
	{
		// The guard stops a late or extra connection from pushing the count below zero. Example:
		// two accepted requests give 2; the headset arrival leaves 1, and the A2DP arrival reaches
		// 0 and refreshes both sets at once.
		if (m_awaitedProfileCount > 0) {
			m_awaitedProfileCount--;

			if (m_awaitedProfileCount == 0) {
				refreshBtConnectedDevices();
			}
		}
	}

	/**
	 * One receiver object handles all three actions; a non-null field marks it as registered, so
	 * repeated calls do nothing.
	 */
	private void registerBtAwareStateReceivers()
	{
		if (m_btAwareStateReceiver == null) {
			// Prepare the new receiver.
			m_btAwareStateReceiver = new BtAwareStateReceiver();

			// Register for headset connection state changes.
			BroadcastManager.registerReceiverWide(m_context, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, m_btAwareStateReceiver);

			// Register for A2dp connection state changes.
			BroadcastManager.registerReceiverWide(m_context, BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, m_btAwareStateReceiver);

			// Register for adapter state changes.
			BroadcastManager.registerReceiverWide(m_context, BluetoothAdapter.ACTION_STATE_CHANGED, m_btAwareStateReceiver);
		}
	}

	private void unregisterBtAwareStateReceivers()
	{
		if (m_btAwareStateReceiver != null) {
			// Unregister the receiver.
			BroadcastManager.unregisterReceiverWide(m_context, m_btAwareStateReceiver);

			// Prevent additional receptions.
			m_btAwareStateReceiver = null;
		}
	}

	/**
	 * Refreshes the headset set, then the A2DP set; each may notify callbacks on its own.
	 */
	private void refreshBtConnectedDevices()
	{
		handleBtProfileConnectionStateChange(m_btProfileHeadset, m_connectedHeadsetDevices);
		handleBtProfileConnectionStateChange(m_btProfileA2dp, m_connectedA2dpDevices);
	}

	/**
	 * Recomputes the connected set from the proxy and updates btDevices in place to match. Devices
	 * are read only with the adapter on, a non-null proxy and, from Android S, BLUETOOTH_CONNECT
	 * granted; otherwise the new set is empty and the stored set is cleared.
	 */
	private void handleBtProfileConnectionStateChange(BluetoothProfile btProfile, Set<BluetoothDevice> btDevices)
	{
		boolean changed;
		Set<BluetoothDevice> newConnectedDevices = new HashSet<>();

		// Can't get connected devices if adapter is not up or we don't have permissions (applies for Android S and greater).
		if (BluetoothAdapter.STATE_ON == m_btState) {
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || Tools.Android.Permission.check(m_context, "android.permission.BLUETOOTH_CONNECT")) {
				if (btProfile != null) {
					newConnectedDevices.addAll(btProfile.getConnectedDevices());
				}
			}
		}

		// The connected devices have changed?
		changed = btDevices.addAll(newConnectedDevices);
		// addAll reports added devices and retainAll reports removed ones; retainAll sits on the
		// left of || so it always runs. Example: stored {A,B}, current {B,C}: addAll gives {A,B,C}
		// and true, then retainAll gives {B,C} and true.
		changed = btDevices.retainAll(newConnectedDevices) || changed;

		if (changed) {
			// Notify the registered callbacks.
			Set<BtProfileStateChangeCallback> callbacks;

			synchronized (m_btProfileStateChangeCallbacks) {
				callbacks = new HashSet<>(m_btProfileStateChangeCallbacks);
			}

			for (BtProfileStateChangeCallback cb : callbacks) {
				// Callbacks receive the proxy, which is null when the set was cleared because no
				// proxy was held.
				cb.onBtProfileConnectionStateChange(btProfile);
			}

			// Notify an attached RSM.
			boolean hasRsmCallbacks;

			synchronized (m_btRsmCallbacks) {
				hasRsmCallbacks = !m_btRsmCallbacks.isEmpty();
			}

			// With RSM callbacks present, the check may start, switch or stop the handler; without
			// them, any leftover handler is stopped.
			if (hasRsmCallbacks) {
				checkRsmConnections();
			} else {
				stopBtRsmConnection();
			}
		}
	}

	private void refreshBtBondedDevices()
	{
		// Can't get bonded devices if adapter is not up or we don't have permissions (applies for Android S and greater).
		if (BluetoothAdapter.STATE_ON == m_btState) {
			if (m_bluetoothAdapter != null) {
				if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || Tools.Android.Permission.check(m_context, "android.permission.BLUETOOTH_CONNECT")) {
					Set<BluetoothDevice> newBondedDevices = m_bluetoothAdapter.getBondedDevices();

					// A null result leaves the set as it is; otherwise entries are merged in,
					// never replaced.
					if (newBondedDevices != null) {
						m_bondedDevices.addAll(newBondedDevices);
					}
				}
			}
		}
	}

	/**
	 * Every adapter state change re-reads both bonded and connected sets. Any state other than
	 * STATE_ON skips the reads, so the connected sets are cleared.
	 */
	private void setBtState(int state)
	{
		m_btState = state;
		refreshBtBondedDevices();
		refreshBtConnectedDevices();
	}

	/**
	 * Prefers the system BluetoothManager service; a null context falls back to
	 * BluetoothAdapter.getDefaultAdapter().
	 */
	private static BluetoothAdapter getBluetoothAdapter(Context context)
	{
		BluetoothAdapter adapter;

		if (context != null) {
			BluetoothManager bluetoothManager = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE));
			adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
		} else {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		return adapter;
	}


	private class BtAwareStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null) {
				// A null action becomes a string that matches no case, so the switch ignores it
				// instead of throwing.
				String action = Tools.Strings.emptyIfNull(intent.getAction());

				switch (action) {
					case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
					{
						handleBtProfileConnectionStateChange(m_btProfileHeadset, m_connectedHeadsetDevices);
						break;
					}

					case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
					{
						handleBtProfileConnectionStateChange(m_btProfileA2dp, m_connectedA2dpDevices);
						break;
					}

					case BluetoothAdapter.ACTION_STATE_CHANGED:
					{
						// A missing extra gives -1, which is not STATE_ON, so the adapter is
						// treated as off and the connected sets are cleared.
						int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
						setBtState(state);
						break;
					}
				}
			}
		}
	}
}
