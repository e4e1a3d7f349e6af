package ble.scan;

/**
 * One BLE device seen by the scanner. Two records are equal when their keys are equal, so a
 * device seen again replaces its earlier record.
 */
public final class BeaconRecord {
	/** iBeacon key ("uuid[-major[-minor]]"), or the stripped MAC address when that is the key. */
	public final String key;
	/** MAC address without separators, upper case. */
	public final String deviceId;
	/** iBeacon key, or null when the advertisement carries none. */
	public final String key2;
	public final String name;
	public final String address;
	public final int rssi;
	/** System.nanoTime() of the scan. */
	public final long timestamp;

	public BeaconRecord(String key, String deviceId, String key2, String name, String address, int rssi, long timestamp) {
		this.key = key;
		this.deviceId = deviceId;
		this.key2 = key2;
		this.name = name;
		this.address = address;
		this.rssi = rssi;
		this.timestamp = timestamp;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof BeaconRecord)) {
			return false;
		}
		String otherKey = ((BeaconRecord) other).key;
		return key == null ? otherKey == null : key.equals(otherKey);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}
}
