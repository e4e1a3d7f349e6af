package app.bluetooth.ptt;

import app.util.StringUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The static delegate managing the shared Bluetooth link manager,
 *  from the first acquired client to the last released one.
 */
public final class BluetoothHub
{
	// Serial port profile service UUID
	public static final UUID SPP_UUID = UUID.fromString ("00001101-0000-1000-8000-00805F9B34FB");
	
	// The link manager shared among the acquired clients
	public static BluetoothLinkManager   activeManager;
	/**
	 * This holds the acquired clients and is also the lock for acquire and close; its size decides
	 * when the manager is opened and disposed of.
	 */
	public static final ArrayList        listeners     = new ArrayList();
	
	/**
	 * Creates and returns a new PTT client linked to the shared link manager,
	 *  which is opened when the first client is acquired.
	 *  
	 * @return The new client, or null if the context is null.
	 */
	public static PttClient acquire (final Context context)
	{
		PttClient result = null;
		if (context != null) synchronized (listeners)
										{
											// Only the first client opens a manager; later clients
											// are linked to the activeManager set by that call.
											if (listeners.isEmpty())  open (context);
											
											// Create a client backlinked to the link manager
											listeners.add (result = new PttClient (activeManager));
										}
		return result;
	}
	
	/**
	 * Creates the shared link manager, requests the headset and A2DP profile proxies
	 *  and registers the Bluetooth state receiver.
	 */
	public static void open (final Context context)
	{
		final BluetoothLinkManager manager = new BluetoothLinkManager (context.getApplicationContext());
		activeManager = manager;
		final BluetoothAdapter adapter = manager.adapter;
		// This must come before the two loading steps, which do nothing unless the state equals
		// STATE_ON.
		manager.state = (adapter != null) ? adapter.getState() : BluetoothAdapter.STATE_OFF;
		manager.loadBondedDevices();
		manager.updateProfile (manager.headset, manager.headsetDevices);
		manager.updateProfile (manager.a2dp, manager.a2dpDevices);
		// Reset before the proxy requests. A request that returns false is not counted, so it
		// cannot hold back the later refresh of both profiles.
		manager.pendingProfiles = 0;
		final Context appContext = manager.context;
		if (adapter != null)
		{
			// Count the profile proxies still to be connected
			if ((manager.headset == null) &&
				(adapter.getProfileProxy (appContext, manager.serviceListener, BluetoothProfile.HEADSET)))
				manager.pendingProfiles++;
			if ((manager.a2dp == null) &&
				(adapter.getProfileProxy (appContext, manager.serviceListener, BluetoothProfile.A2DP)))
				manager.pendingProfiles++;
		}
		// One receiver instance serves all three actions, and it is registered only while none is
		// stored.
		if (manager.receiver == null)
		{
			StringUtils.registerSystemAction (appContext, "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED",
					manager.receiver = manager.new StateReceiver());
			StringUtils.registerSystemAction (appContext, "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED", manager.receiver);
			StringUtils.registerSystemAction (appContext, "android.bluetooth.adapter.action.STATE_CHANGED", manager.receiver);
		}
	}
	
	/**
	 * Releases the client and disposes of the link manager once no client is left.
	 */
	public static void close (final PttClient client)
	{
		if (client != null) synchronized (listeners)
										{
											// Stop the link manager
											if ((listeners.remove (client)) &&
												(listeners.isEmpty()))
											{
												final BluetoothLinkManager manager = activeManager;
												if (manager.receiver != null)
												{
													StringUtils.unregisterSafely (manager.context, manager.receiver);
													manager.receiver = null;
												}
												if (manager.headset  != null)
												{
													if (manager.adapter != null)
														manager.adapter.closeProfileProxy (BluetoothProfile.HEADSET, manager.headset);
													manager.headset   = null;
												}
												if (manager.a2dp     != null)
												{
													if (manager.adapter != null)
														manager.adapter.closeProfileProxy (BluetoothProfile.A2DP, manager.a2dp);
													manager.a2dp      = null;
												}
												// The next acquire on an empty list opens a new
												// manager.
												activeManager = null;
											}
										}
	}
}
