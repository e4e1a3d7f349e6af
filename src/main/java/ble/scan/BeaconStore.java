package ble.scan;

import app.util.StringUtils;

import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.nortedor.shared.IBLEManager;
import com.nortedor.shared.ble.BLEDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares one BleScanSettings scanner among registered broadcast receivers.
 * The scanner runs while at least one receiver is registered.
 */
public final class BeaconStore implements IBLEManager {

	public Boolean bluetoothAvailable;

	public BleScanSettings scanner;
	public ArrayList receivers;

	public int scanDuration;
	public int scanPause;
	public int maxAge;
	public int minRssi;
	public int scanMode;
	public boolean useAddressKey;

	/**
	 * Reports whether the device has a BLE adapter. The answer is cached after the first call.
	 */
	public final boolean isBluetoothAvailable(Context context)
	{
		// The null Boolean means "not checked yet". A null context caches false until the field is
		// cleared.
		if (bluetoothAvailable == null) {
			bluetoothAvailable = BleScanSettings.getBluetoothAdapter(context) != null;
		}
		return bluetoothAvailable;
	}

	/**
	 * Returns a copy of the live scan results. Empty list if no scanner is currently running.
	 */
	public final ArrayList getScannedDevices()
	{
		BleScanSettings l_scanner;

		// Read once into a local so a concurrent removeReceiver nulling the field cannot hit
		// between the check and the use.
		l_scanner = scanner;

		if (l_scanner != null) {
			synchronized (l_scanner.entries) {
				// The copy is taken under the entries lock so the caller can iterate it without
				// holding the lock.
				return new ArrayList(l_scanner.entries);
			}
		} else {
			return new ArrayList<BeaconRecord>();
		}
	}

	/**
	 * Adds a registration and registers the receiver for scan broadcasts.
	 * Lazy-creates and starts the scanner when none is running.
	 */
	public final void addReceiver(Context context, BroadcastReceiver receiver)
	{
		if ((context == null) || (receiver == null)) {
			return;
		}

		synchronized (this) {
			if (receivers == null) {
				receivers = new ArrayList();
			}

			// A receiver is kept at most once, but it is re-registered for the broadcast on every
			// call.
			if (!receivers.contains(receiver)) {
				receivers.add(receiver);
			}

			// If start finds no LE scanner, the object still stays set and is not retried until
			// the last receiver leaves.
			if (scanner == null) {
				scanner = new BleScanSettings(scanDuration, scanPause, maxAge, minRssi, scanMode, useAddressKey);
				scanner.start(context);
			}
		}

		StringUtils.registerReceiver(context, "IBleManager.DEVICE_SCANNED", receiver);
	}

	/**
	 * Removes a registration. When the last receiver leaves, stops the scanner thread and clears state.
	 */
	public final void removeReceiver(Context context, BroadcastReceiver receiver)
	{
		if (receiver == null) {
			return;
		}

		synchronized (this) {
			if (receivers != null) {
				receivers.remove(receiver);

				// stop joins the lifecycle thread while this lock is held, which can block other
				// callers for up to one 100 ms wait.
				if (receivers.isEmpty()) {
					if (scanner != null) {
						scanner.stop();
						scanner = null;
					}
					receivers = null;
				}
			}
		}

		StringUtils.unregisterReceiver(context, receiver);
	}

	/**
	 * Updates the idle gap between scan cycles and applies it to a running scanner.
	 */
	public final void setScanPause(int scan_pause)
	{
		if (scan_pause != scanPause) {
			scanPause = scan_pause;

			synchronized (this) {
				if (scanner != null) {
					// Milliseconds become nanoseconds and negatives become 0, e.g. 500 gives
					// 500_000_000.
					scanner.scanPause = (scanPause < 0 ? 0 : scanPause) * 1_000_000L;
					// Move the pending restart so that it follows the new pause
					scanner.nextScanStart = scanner.lastScanStop != 0 ? scanner.scanPause + scanner.lastScanStop : 0;
				}
			}
		}
	}

	/**
	 * Updates how long a beacon is kept before being evicted, at least 2000 ms, and applies it to a running scanner.
	 */
	public final void setMaxAge(int max_age)
	{
		if (max_age != maxAge) {
			maxAge = max_age;

			synchronized (this) {
				if (scanner != null) {
					// Only this setter enforces the 2000 ms floor, e.g. 1500 gives 2_000_000_000
					// ns.
					scanner.maxAge = (maxAge < 2000 ? 2000 : maxAge) * 1_000_000L;
				}
			}
		}
	}

	/**
	 * Updates the minimum RSSI threshold and applies it to a running scanner.
	 */
	public final void setMinRssi(int min_rssi)
	{
		if (min_rssi != minRssi) {
			minRssi = min_rssi;

			synchronized (this) {
				if (scanner != null) {
					// Results weaker than this are dropped in handleScanResult.
					scanner.minRssi = minRssi;
				}
			}
		}
	}

	/**
	 * Updates the LE scanner mode and applies it to a running scanner; unknown modes fall back to low power.
	 */
	public final void setScanMode(int scan_mode)
	{
		if (scan_mode != scanMode) {
			scanMode = scan_mode;

			synchronized (this) {
				if (scanner != null) {
					// The stored field keeps the raw value while the scanner gets the fallback. It
					// takes effect at the next startScan.
					switch (scanMode) {
					case ScanSettings.SCAN_MODE_OPPORTUNISTIC:
					case ScanSettings.SCAN_MODE_LOW_POWER:
					case ScanSettings.SCAN_MODE_BALANCED:
					case ScanSettings.SCAN_MODE_LOW_LATENCY:
						scanner.scanMode = scanMode;
						break;
					default:
						scanner.scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
						break;
					}
				}
			}
		}
	}

	/**
	 * Switches between iBeacon-based and MAC-address-based keys for deduplication
	 * and applies it to a running scanner.
	 */
	public final void setUseAddressKey(boolean use_address_key)
	{
		if (use_address_key != useAddressKey) {
			useAddressKey = use_address_key;

			synchronized (this) {
				if (scanner != null) {
					// The scanner clears its entries, so previously seen devices are reported as
					// new again.
					scanner.setUseAddressKey(useAddressKey);
				}
			}
		}
	}

	@Override
	public void registerReceiver(Context context, BroadcastReceiver receiver)
	{
		addReceiver(context, receiver);
	}

	@Override
	public void unregisterReceiver(Context context, BroadcastReceiver receiver)
	{
		removeReceiver(context, receiver);
	}

	@Override
	public boolean isEnabled(Context context)
	{
		android.bluetooth.BluetoothAdapter adapter = BleScanSettings.getBluetoothAdapter(context);
		return adapter != null && adapter.isEnabled();
	}

	@Override
	public boolean isBleCapable(Context context)
	{
		return isBluetoothAvailable(context);
	}

	/**
	 * Takes effect when the scanner next starts.
	 */
	@Override
	public void setScanDurationMillis(int millis)
	{
		scanDuration = millis;
	}

	@Override
	public void setInterleaveMillis(int millis)
	{
		setScanPause(millis);
	}

	@Override
	public void setRetentionMillis(int millis)
	{
		setMaxAge(millis);
	}

	@Override
	public List<BLEDevice> nearbyDevices()
	{
		List<BLEDevice> devices = new ArrayList<BLEDevice>();
		for (Object record : getScannedDevices()) {
			devices.add(new BLEDevice(((BeaconRecord) record).address));
		}
		return devices;
	}
}
