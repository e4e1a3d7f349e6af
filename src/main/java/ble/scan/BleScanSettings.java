package ble.scan;

import androidx.core.content.ContextCompat;
import app.dispatch.DispatchRunnable;

import app.util.StringUtils;
import ui.KeyStoreSpecs;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * BLE scanner that maintains a timestamped table of the devices it has seen, keyed by
 * iBeacon id or by MAC address.
 * <p>
 * Started once via start, stopped once via stop. A single background lifecycle thread owns the
 * duty cycle: it issues startScan and stopScan on the BluetoothLeScanner, while
 * ScanCallback.onScanResult events are harvested into the internal entries table, and it prunes
 * entries older than maxAge. Access to entries is protected by synchronized(entries).
 * <p>
 * The lifecycle thread sleeps in short bounded waits on scanLoop and is woken by stop.
 * <p>
 * The constructor parameters scanDuration, scanPause and maxAge are in milliseconds.
 * <p>
 * On Android 6+ scanning is skipped unless ACCESS_FINE_LOCATION (before Android 10 also
 * ACCESS_COARSE_LOCATION) has been granted; entries then remain empty.
 */
public final class BleScanSettings {

	public Handler mainHandler;
	public final ArrayList entries = new ArrayList();

	public volatile BluetoothLeScanner leScanner;

	public volatile Thread scanThread;

	public volatile boolean stopRequested;

	public volatile long scanDuration;
	public volatile long scanPause;
	public volatile long maxAge;

	public volatile int minRssi;
	public volatile int scanMode;

	public volatile long lastScanStart = 0;
	public volatile long lastScanStop = 0;
	public volatile long nextScanStart = 0;
	public volatile long nextScanStop = 0;

	public long nextPrune = 0;

	public Context appContext;

	public volatile android.bluetooth.le.ScanCallback activeCallback;

	public volatile boolean useAddressKey;
	
	/**
	 * Both arrays are 23 bytes, the minimum length handleScanResult accepts. The mask is applied
	 * bitwise, so zero mask bytes leave those positions unchecked.
	 */
	public static final byte[] beaconPrefix = new byte[]{
		(byte)0x02, (byte)0x15,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00
	};

	public static final byte[] beaconMask = new byte[]{
		(byte)0xFF, (byte)0xFF,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00
	};

	public static void handleScanResult(BleScanSettings l_scanner, android.bluetooth.BluetoothDevice device, int rssi, android.bluetooth.le.ScanRecord record)
	{
		byte[] manufacturerData;
		BeaconRecord entry;
		Handler l_mainHandler;
		String address;
		String beaconKey;
		String key;
		String strippedMacAddress;
		String uuid;
		boolean isNewEntry;
		int deviceType;
		int index;
		int major;
		int minor;
		long timestamp;
		
		// Weak signals and classic-only devices are dropped before any work.
		if (rssi < l_scanner.minRssi) {
			return;
		}

		deviceType = device.getType();
		if (deviceType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
			return;
		}

		l_mainHandler = l_scanner.mainHandler;

		// A null handler means the scanner has been reset, so late results are discarded.
		if (l_mainHandler == null) {
			return;
		}

		timestamp = System.nanoTime();

		address = device.getAddress();
		// Separators are removed and letters uppercased, e.g. "aa:bb:cc:dd:ee:ff" gives
		// "AABBCCDDEEFF".
		strippedMacAddress = address == null ? "" : address.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
		
		key = null;
		manufacturerData = null;
		
		if (record != null) {
			// 76 is Apple's company identifier, under which iBeacon frames are advertised
			manufacturerData = record.getManufacturerSpecificData(76);
		}
		
		if (manufacturerData != null && manufacturerData.length >= 23 && manufacturerData[0] == (byte)0x02 && manufacturerData[1] == (byte)0x15) {
			uuid = StringUtils.bytesToString(manufacturerData, 2, 16);
			// Big-endian 16-bit values, e.g. bytes 0x01, 0x02 give 258.
			major = ((manufacturerData[18] & 0xFF) << 8) + (manufacturerData[19] & 0xFF);
			minor = ((manufacturerData[20] & 0xFF) << 8) + (manufacturerData[21] & 0xFF);

			// Zero parts are left off the end: minor 0 with major 5 gives "uuid-5". A non-zero
			// minor always includes major, even when major is 0.
			if (minor > 0) {
				key = uuid + "-" + major + "-" + minor;
			} else {
				if (major > 0) {
					key = uuid + "-" + major;
				} else {
					key = uuid;
				}
			}
		}
		
		// The MAC address is the fallback key whenever no iBeacon key was parsed.
		beaconKey = (l_scanner.useAddressKey || StringUtils.isNullOrEmpty(key)) ? strippedMacAddress : key;

		entry = new BeaconRecord(beaconKey, strippedMacAddress, key, device.getName(), address, rssi, timestamp);

		isNewEntry = true;

		synchronized (l_scanner.entries) {
			// Matching uses BeaconRecord.equals. Removing and re-adding moves the entry to the
			// end, which keeps the list oldest first as pruneOldEntries requires.
			index = l_scanner.entries.indexOf(entry);
			if (index >= 0) {
				l_scanner.entries.remove(index);
				isNewEntry = false;
			}
			l_scanner.entries.add(entry);
		}
		
		if (isNewEntry) {
			// Reports the newly seen device on the main thread
			l_mainHandler.post(new DispatchRunnable(l_scanner, 3, entry));
		}
	}

	public final ScanCallback scanCallback = new ScanCallback()
	{
		@Override
		public final void onScanResult(int callbackType, android.bluetooth.le.ScanResult result)
		{
			// Only immediate per-advertisement reports are handled.
			if (callbackType == android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
				if (result != null) {
					try {
						// A SecurityException from the device accessors is dropped so that a
						// single result cannot break the callback.
						handleScanResult(BleScanSettings.this, result.getDevice(), result.getRssi(), result.getScanRecord());
					} catch (SecurityException e) {
					}
				}
			}
		}
	};

	public final Runnable scanLoop = new Runnable()
	{
		@Override
		public final void run()
		{
			long now;

			while (!stopRequested) {
				try {
					now = System.nanoTime();

					// Pruning runs at most once per second, independently of the scan cycle.
					if (now >= nextPrune) {
						pruneOldEntries(BleScanSettings.this);
						nextPrune = now + 1_000_000_000L;
					}

					if (activeCallback != null) {
						if (now >= nextScanStop) {
							if (activeCallback != null) {
								try {
									leScanner.stopScan(activeCallback);
								} catch (SecurityException e0) {
									// ignore
								}
								activeCallback = null;
							}

							lastScanStop = now;
							nextScanStart = now + scanPause;
						}
					} else if (now >= nextScanStart) {
						// If startScan returns early, for example without permission,
						// activeCallback stays null and the start is retried on the next wake.
						startScan(BleScanSettings.this);

						lastScanStart = now;
						nextScanStop = now + scanDuration;
					}
				} catch (Exception e1) {
					// ignore
				}

				if (stopRequested) {
					break;
				}

				synchronized (scanLoop) {
					try {
						// The bounded wait lets setting changes and stop take effect within about
						// 100 ms.
						scanLoop.wait(100);
					} catch (InterruptedException e) {
						// wake; loop re-checks stopRequested
					}
				}
			}

			// The final stopScan runs on this thread before stop's join returns, so reset never
			// sees an active scan.
			if (activeCallback != null) {
				try {
					leScanner.stopScan(activeCallback);
				} catch (SecurityException e2) {
					// ignore
				}
				activeCallback = null;
			}
		}
	};

	/**
	 * Example: with maxAge 5 s, entries stamped more than 5_000_000_000 ns before now are removed.
	 */
	public static void pruneOldEntries(BleScanSettings l_scanner)
	{
		long cutoff;
		int maxDeleteable;

		cutoff = System.nanoTime() - l_scanner.maxAge;
		maxDeleteable = 0;

		synchronized (l_scanner.entries) {
			// Entries are kept oldest first, so only a leading run can be stale
			for (Object it : l_scanner.entries) {
				if (((BeaconRecord)it).timestamp < cutoff) {
					maxDeleteable++;
				} else {
					break;
				}
			}

			for (int i = 0; i < maxDeleteable; i++) {
				l_scanner.entries.remove(0);
			}
		}
	}

	public static void startScan(BleScanSettings l_scanner)
	{
		ScanSettings settings;
		ScanFilter filter;
		boolean canFineSkip;
		boolean canFine;
		boolean canCoarse;

		// Before Android 6 no location permission is needed. The same flag also gates the
		// KeyStoreSpecs calls.
		canFineSkip = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

		canFine = canFineSkip || ContextCompat.checkSelfPermission(l_scanner.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		
		canCoarse = false;
		
		// Before Android 10 coarse location is enough to scan
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			canCoarse = canFine || ContextCompat.checkSelfPermission(l_scanner.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		
		if (!(canFine || canCoarse)) {
			return;
		}

		if (l_scanner.activeCallback != null) {
			return;
		}

		// This is set before startScan. If startScan throws, the loop still calls stopScan at
		// nextScanStop.
		l_scanner.activeCallback = l_scanner.scanCallback;

		if (l_scanner.activeCallback == null) {
			return;
		}

		android.bluetooth.le.ScanSettings.Builder builder = new android.bluetooth.le.ScanSettings.Builder();
		
		if (!canFineSkip) {
			KeyStoreSpecs.configureMatchMode(builder);
			KeyStoreSpecs.configureMatchCount(builder);
		}

		builder.setScanMode(l_scanner.scanMode);
		// A delay of 0 delivers each result immediately instead of batching them.
		builder.setReportDelay(0);
		settings = builder.build();

		filter = new ScanFilter.Builder().setManufacturerData(76, beaconPrefix, beaconMask).build();

		try {
			l_scanner.leScanner.startScan(Collections.singletonList(filter), settings, l_scanner.activeCallback);
		} catch (SecurityException e) {
			// ignore
		}
	}

	/**
	 * Returns null for a null context, a device without LE, or no BluetoothManager.
	 */
	public static BluetoothAdapter getBluetoothAdapter(Context context)
	{
		BluetoothManager bluetoothManager;

		if (context != null) {
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
				if (bluetoothManager != null) {
					return bluetoothManager.getAdapter();
				}
			}
		}

		return null;
	}

	public final void reset()
	{
		// Called only after the thread has been joined, so these plain writes cannot race the
		// loop.
		lastScanStart = 0;
		lastScanStop = 0;
		nextScanStart = 0;
		nextScanStop = 0;
		nextPrune = 0;

		synchronized (entries) {
			entries.clear();
		}

		leScanner = null;
		mainHandler = null;
		appContext = null;
	}
	
	/**
	 * Switches between iBeacon and MAC address keys; clears the entries since their keys change.
	 */
	public final void setUseAddressKey(boolean use_address_key)
	{
		useAddressKey = use_address_key;

		synchronized (entries) {
			entries.clear();
		}
	}

	public BleScanSettings(int scan_duration, int scan_pause, int max_age, int min_rssi, int scan_mode, boolean use_address_key)
	{
		super();
		
		// The long multiplier avoids int overflow, e.g. 3000 ms gives 3_000_000_000 ns. No
		// clamping is applied here.
		scanDuration = scan_duration * 1_000_000L;
		scanPause = scan_pause * 1_000_000L;
		
		maxAge = max_age * 1_000_000L;
		minRssi = min_rssi;

		switch (scan_mode) {
		case android.bluetooth.le.ScanSettings.SCAN_MODE_OPPORTUNISTIC:
		case android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_POWER:
		case android.bluetooth.le.ScanSettings.SCAN_MODE_BALANCED:
		case android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY:
			break;
		default:
			scan_mode = ScanSettings.SCAN_MODE_LOW_POWER;
			break;
		}

		scanMode = scan_mode;
		useAddressKey = use_address_key;
	}

	/**
	 * Acquires the BluetoothLeScanner, creates the mainHandler, and starts the lifecycle thread.
	 * No-op when already started or when no LE scanner is available.
	 */
	public final void start(Context context)
	{
		BluetoothAdapter adapter;
		
		if (scanThread != null) {
			return;
		}
	
		adapter = getBluetoothAdapter(context);
		if (adapter == null) {
			return;
		}
		
		leScanner = adapter.getBluetoothLeScanner();
		if (leScanner == null) {
			return;
		}
		
		mainHandler = new Handler(Looper.getMainLooper());
		
		// The application context is kept so that the scanner does not hold on to the caller's
		// context.
		appContext = context.getApplicationContext();

		scanThread = new Thread(scanLoop);
		
		// This is cleared before the thread starts so that a leftover true cannot end the loop at
		// once.
		stopRequested = false;
		scanThread.start();
	}
	
	/**
	 * Stops the scan and flushes the entries.
	 * After the thread has terminated and been joined, reset is called, leaving the object
	 * ready to be started again.
	 */
	public final void stop()
	{
		if (scanThread == null) {
			return;
		}

		stopRequested = true;
		
		if (scanThread.isAlive() == true) {
			synchronized (scanLoop) {
				// This cuts short the 100 ms wait so the loop sees stopRequested promptly.
				scanLoop.notify();
			}
		}
		
		try {
			scanThread.join();
		} catch (InterruptedException e) {
		}
		
		reset();
		
		// Cleared last so that a later start is accepted.
		scanThread = null;
		stopRequested = false;
	}
}
