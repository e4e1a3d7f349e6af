/*
 * Gives callers a handle onto one shared Bluetooth state object. Each query and each callback
 * registration is passed unchanged to the BluetoothAwareState supplied at construction, so all
 * handles built on the same state see the same device sets and feed the same callback sets. It
 * also declares the listener interfaces and the key enum used for profile-change, RSM key and
 * panic events.
 */
package com.nortedor.shared.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.Set;

public class BluetoothAwareHelper
{
	private final BluetoothAwareState m_btaState;


	public interface BtProfileStateChangeCallback
	{
		void onBtProfileConnectionStateChange(BluetoothProfile profile);
	}

	public interface BtRsmCallback
	{
		void onKeyChange(BtRsmKey key, boolean state);
		void onRaisePanic();
	}

	public interface BtSppAinaCallback
	{
		void onCommand(String command);
	}

	public enum BtRsmKey
	{
		PTT_1,
		PTT_2,
		SOS
	}


	/**
	 * Package-private; BluetoothAwareManager constructs it with the state it currently holds, and
	 * that state is terminated once the last handle is released.
	 */
	BluetoothAwareHelper(BluetoothAwareState btaState)
	{
		m_btaState = btaState;
	}


	public boolean isEnabled()
	{
		return m_btaState.isEnabled();
	}

	public Set<BluetoothDevice> getBondedDevices()
	{
		return m_btaState.getBondedDevices();
	}

	public Set<BluetoothDevice> getConnectedHeadsetDevices()
	{
		return m_btaState.getConnectedHeadsetDevices();
	}

	public Set<BluetoothDevice> getConnectedA2dpDevices()
	{
		return m_btaState.getConnectedA2dpDevices();
	}

	public void registerBtProfileStateChangeCallback(BtProfileStateChangeCallback cb)
	{
		m_btaState.registerBtProfileStateChangeCallback(cb);
	}

	public void unregisterBtProfileStateChangeCallback(BtProfileStateChangeCallback cb)
	{
		m_btaState.unregisterBtProfileStateChangeCallback(cb);
	}

	/**
	 * The first RSM callback registered on the shared state starts RSM device detection, and
	 * removing the last one stops any running handler.
	 */
	public void registerRsmCallback(BtRsmCallback cb)
	{
		m_btaState.registerRsmCallback(cb);
	}

	public void unregisterRsmCallback(BtRsmCallback cb)
	{
		m_btaState.unregisterRsmCallback(cb);
	}
}
