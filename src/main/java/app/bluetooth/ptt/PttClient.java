package app.bluetooth.ptt;

import android.bluetooth.BluetoothProfile;

/**
 * A client handle to receive PTT button events and Bluetooth profile changes.
 * Acquire one from the {@link BluetoothHub}; listeners are registered with
 *  the shared {@link BluetoothLinkManager}.
 */
public final class PttClient
{
	/**
	 * A listener to receive Bluetooth profile changes.
	 */
	public interface ProfileListener
	{
		/**
		 * Called when the connected devices of a profile change.
		 * @param profile The headset or A2DP profile proxy, possibly null.
		 */
		public void onProfileChanged (final BluetoothProfile profile);
	}
	
	/**
	 * A listener to receive PTT connection state changes and button presses.
	 */
	public interface StateListener
	{
		/**
		 * Called when the state of the PTT connection changes.
		 */
		public void onUpdate();
		
		/**
		 * Called when a PTT button is pressed or released.
		 */
		public void onButton (final ButtonType type, final boolean state);
	}
	
	/**
	 * The buttons of a PTT device.
	 */
	public static enum ButtonType
	{
		PTT_1, PTT_2, SOS
	}
	
	/*
	 * The shared link manager.
	 */
	public final BluetoothLinkManager linkManager;
	
	/*
	 * Actual initializer, called by BluetoothHub.acquire().
	 */
	public PttClient (final BluetoothLinkManager linkManager)
	{
		this.linkManager = linkManager;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Registers a PTT button state listener; the first registered listener
	 *  triggers a connection attempt.
	 *  
	 *  @param listener The listener to be notified of button state changes,
	 *                   ignored if null.
	 */
	public final void addListener (final StateListener listener)
	{
		final BluetoothLinkManager manager = linkManager;
		if (listener != null)
		{
			final boolean wasEmpty;
			synchronized (manager.stateListeners)
			{
				// The emptiness check and the add share one lock, so only the caller that fills an
				// empty set sees wasEmpty true.
				wasEmpty = manager.stateListeners.isEmpty();
				manager.stateListeners.add (listener);
			}
			// Only the first listener triggers a connection, outside the lock; later listeners are
			// added to the set and trigger nothing.
			if (wasEmpty)  manager.connectDevice();
		}
	}
	
	/**
	 * Unregisters a PTT button state listener; the active session is closed
	 *  once the last listener is removed.
	 *  
	 *  @param listener The listener to be unregistered, ignored if null.
	 */
	public final void removeListener (final StateListener listener)
	{
		final BluetoothLinkManager manager = linkManager;
		if (listener != null) synchronized (manager.stateListeners)
									{
										manager.stateListeners.remove (listener);
										// Removing a listener that was never added still closes
										// the session if the set is then empty.
										if ((manager.stateListeners.isEmpty()) &&
											(manager.session != null))
										{
											// The session is dropped inside the lock, so the
											// emptiness check and the teardown happen as one step.
											manager.session.disconnect();
											manager.session  = null;
										}
									}
	}
}
