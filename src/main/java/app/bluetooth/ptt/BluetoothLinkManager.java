package app.bluetooth.ptt;

import bluetooth.ptt.BluetoothConnection;
import bluetooth.ptt.BleConnection;
import bluetooth.ptt.BluetoothSppConnection;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.HashSet;
import java.util.Set;
import androidx.core.content.ContextCompat;

/**
 * The shared Bluetooth link manager behind all {@link PttClient} instances.<p/>
 * 
 * It tracks the devices connected through the headset and A2DP profiles
 *  and keeps a single PTT session open while state listeners are registered.
 */
public final class BluetoothLinkManager
{
	/*
	 * The receiver of Bluetooth adapter and profile connection state broadcasts,
	 *  registered while the manager is open.
	 */
	public StateReceiver receiver;
	
	/*
	 * The listeners notified of profile changes.
	 */
	public final HashSet<PttClient.ProfileListener> profileListeners = new HashSet<PttClient.ProfileListener>();
	
	/*
	 * The listeners notified of PTT state changes and button presses.
	 */
	public final HashSet<PttClient.StateListener>   stateListeners   = new HashSet<PttClient.StateListener>();
	
	/*
	 * The active PTT session, if any.
	 */
	public BluetoothConnection session;
	
	/*
	 * The profile proxies, available once connected.
	 */
	public BluetoothHeadset headset;
	public BluetoothA2dp a2dp;
	
	/*
	 * The bonded devices and the devices connected through the headset
	 *  and A2DP profiles.
	 */
	public final Context        context;
	public final BluetoothAdapter adapter;
	public final HashSet<BluetoothDevice> bondedDevices = new HashSet<BluetoothDevice>();
	public final HashSet<BluetoothDevice> headsetDevices = new HashSet<BluetoothDevice>();
	public final HashSet<BluetoothDevice> a2dpDevices = new HashSet<BluetoothDevice>();
	/*
	 * The state of the Bluetooth adapter, and the number of profile proxies still awaited.
	 */
	public int state; public int pendingProfiles;
	
	/**
	 * Forwards the session events to all registered state listeners.
	 */
	public final PttClient.StateListener callback = new PttClient.StateListener()
	{
		@Override
		public final void onUpdate()
		{
			final HashSet<PttClient.StateListener> copy_listeners;
			// Listeners are called on a copy, outside the lock, so they may add or remove
			// listeners during the callback.
			synchronized (stateListeners) {copy_listeners = new HashSet<PttClient.StateListener>(stateListeners);}
			for (final PttClient.StateListener element : copy_listeners)
				element.onUpdate();
		}
		@Override
		public final void onButton (final PttClient.ButtonType type, final boolean state)
		{
			final HashSet<PttClient.StateListener> copy_listeners;
			synchronized (stateListeners) {copy_listeners = new HashSet<PttClient.StateListener>(stateListeners);}
			for (final PttClient.StateListener element : copy_listeners)
				element.onButton (type, state);
		}
	};
	
	/*
	 * Stores the profile proxies; once all requested proxies are connected,
	 *  both profiles are updated.
	 */
	public final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener()
	{@Override public final void onServiceConnected (final int profile, final BluetoothProfile object) {switch (profile) {
		case BluetoothProfile.HEADSET: headset = (BluetoothHeadset) object; break;
		case BluetoothProfile.A2DP: a2dp = (BluetoothA2dp) object; break;
		default: return;
	}if ((pendingProfiles <= 0) || ((--pendingProfiles) != 0)) return;
	 updateProfile (headset, headsetDevices); updateProfile (a2dp, a2dpDevices);}
	 // Dropping a proxy leaves its cached devices in place until the next update of that profile.
	 @Override public final void               onServiceDisconnected (final int profile) {switch (profile) {
		case BluetoothProfile.HEADSET: headset = null; break;
		case BluetoothProfile.A2DP: a2dp = null; break;
		default: break;
	}}};
	
	public BluetoothLinkManager (final Context context) {this.context = context;
			final BluetoothAdapter bluetoothAdapter;
			if (context != null)
			{
				final BluetoothManager manager = (BluetoothManager) context.getSystemService (Context.BLUETOOTH_SERVICE);
				bluetoothAdapter = (manager != null) ? manager.getAdapter() : null;
			}
			else bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			adapter = bluetoothAdapter;
			// This differs from STATE_ON, so no device is queried until a real state is stored.
			state = Integer.MIN_VALUE /* not yet known */;}
	
	/**
	 * Finds the best PTT device among the connected ones and opens a session with it,
	 *  reusing the current session if it belongs to the same device.
	 */
	public final void connectDevice()
	{
		// The devices connected through the headset or A2DP profile
		final HashSet<BluetoothDevice> knownDevices = new HashSet<BluetoothDevice>(headsetDevices); knownDevices.addAll (a2dpDevices);
		
		// Look for a PTT device offering the serial port service
		BluetoothDevice sppDevice = null;
		// From S onward, device names and UUIDs need BLUETOOTH_CONNECT; without a granted result,
		// the serial port search is skipped.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ||
			(ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED))
			for (final BluetoothDevice device : knownDevices)
			{
				String name = device.getName();
				// A missing name counts as empty, so the device can never match the prefix.
				if (name == null)  name = "";
				if (name.startsWith ("APTT"))
				{
					final ParcelUuid[] uuids = device.getUuids();
					// getUuids may return null when no service records are cached; such a device
					// is skipped.
					if (uuids != null)
						for (final ParcelUuid uuid : uuids)
							if (uuid.getUuid().equals (BluetoothHub.SPP_UUID)) {sppDevice = device; break;}
				}
				// The first match wins; HashSet order is unspecified, so among several matches the
				// choice is arbitrary.
				if (sppDevice != null)  break;
			}
		// A session object is built here even if the current session already uses this device.
		BluetoothConnection bestSession = (sppDevice != null) ? new BluetoothSppConnection (context, sppDevice, adapter, callback) : null;
		
		// Otherwise look for a bonded BLE device whose name starts with the name of a connected PTT device
		if (bestSession == null)
		{
			BluetoothDevice bleDevice = null;
			for (final BluetoothDevice device : knownDevices)
			{
				String name = device.getName();
				if (name == null)  name = "";
				if (name.startsWith ("XCOMM"))
					for (final BluetoothDevice bonded : bondedDevices)
						if (bonded.getType() == BluetoothDevice.DEVICE_TYPE_LE)
						{
							String bondedName = bonded.getName();
							if (bondedName == null)  bondedName = "";
							// The bonded name must start with the whole connected name. Example:
							// "XCOMM12" matches "XCOMM12-LE" but not "XCOMM1".
							if (bondedName.startsWith (name)) {bleDevice = bonded; break;}
						}
				if (bleDevice != null)  break;
			}
			if (bleDevice != null)  bestSession = new BleConnection (context, bleDevice, adapter, callback);
		}
		
		if (bestSession != null)
		{
			// Discard the previous session if it belongs to another device
			if ((session != null) &&
					(!session.device.equals (bestSession.device)))
			{
				session.disconnect();
				session  = null;
			}
			// If the device is unchanged, the running session is kept and the new object is
			// dropped without connect().
			if (session            ==  null)
				 (session = bestSession).connect();
		}
		else if (session              !=  null)
		{
			// Discard the previous session // no more valid one
			session.disconnect();
			session  = null;
		}
	}
	
	/**
	 * Updates the cached connected devices of the given Bluetooth profile and,
	 *  if they changed, notifies the profile listeners and reconnects or closes the session.
	 */
	public final void updateProfile (final BluetoothProfile proxy, final Set<BluetoothDevice> target)
	{
		// This stays empty when the adapter is not on, permission is missing or the proxy is null,
		// so the cached set is cleared.
		final HashSet<BluetoothDevice> updatedDevices = new HashSet<BluetoothDevice>();
		if ((state == BluetoothAdapter.STATE_ON) &&
				 ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ||
						  (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT
						   ) == PackageManager.PERMISSION_GRANTED)) && (proxy != null))
				updatedDevices.addAll (proxy.getConnectedDevices());
		// Both calls are needed to mirror the connected devices
		final boolean added = target.addAll (updatedDevices);
		// Example: target {A,B} and updated {B,C}; addAll adds C and retainAll removes A, so both
		// return true and target becomes {B,C}.
		final boolean removed = target.retainAll (updatedDevices);
		if (added || removed)
		{
			final HashSet<PttClient.ProfileListener> copy_listeners;
			synchronized (profileListeners) {copy_listeners = new HashSet<PttClient.ProfileListener>(profileListeners);}
				 for (final PttClient.ProfileListener element : copy_listeners)
					  element.onProfileChanged (proxy);
			// Reconnect to the best device while listeners are registered, otherwise discard the session
			final boolean isReconnect;
			// Only the emptiness check is made under the lock; connecting or disconnecting happens
			// after it is released.
			synchronized (stateListeners) {isReconnect = (!stateListeners.isEmpty());}
			if (isReconnect)
				connectDevice();
			else if (       session    != null) {
				     session .disconnect   (); session  = null; }
		}
	}
	
	/**
	 * Loads the bonded devices from the Bluetooth adapter when it is on.
	 */
	public final void loadBondedDevices()
	{
		// Bonded devices are only ever added here, never removed.
		if ((state == BluetoothAdapter.STATE_ON) && (adapter != null) &&
				(((Build.VERSION.SDK_INT    < Build.VERSION_CODES.S) ||
	              (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT
		           ) == PackageManager.PERMISSION_GRANTED))))
		{
			final Set<BluetoothDevice> bonded = adapter.getBondedDevices();
			if  (bonded != null)  bondedDevices.addAll (bonded);
		}
	}
	
	/**
	 * Handles Bluetooth adapter state changes and profile connection changes
	 *  by updating the cached devices, then the active session by delegation.
	 */
	public final class StateReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive (final Context context, final Intent event)
		{
			if (event != null)
			{
				String action = event.getAction();
				if (action == null)  action = "";
				switch (action)
										{
											// A missing extra gives -1, which is not STATE_ON, so
											// both profile sets are emptied. The state must be
											// stored before the loading steps below, since they
											// read it.
											case "android.bluetooth.adapter.action.STATE_CHANGED": state = event .getIntExtra ("android.bluetooth.adapter.extra.STATE", -1); loadBondedDevices();
				                                                                                                 updateProfile (headset, headsetDevices);
						                                                                                     updateProfile (a2dp   , a2dpDevices); break;
											case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED":		updateProfile (headset, headsetDevices);      break;
											case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":		updateProfile (a2dp   , a2dpDevices);         break;
											default: break;
										}
			}
		}
	}
}
