package com.obnono.cubeacon;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.UUID;

/**
 * One iBeacon advertisement as heard by Cubeacon; equal to another when UUID, major and minor are.
 */
class Beacon {
	private final String proximityUUID;
	private final int major;
	private final int minor;
	private final int measuredPower;
	private final int rssi;

	private Beacon(String proximityUUID, int major, int minor, int measuredPower, int rssi) {
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
		this.measuredPower = measuredPower;
		this.rssi = rssi;
	}

	/**
	 * The scan record is a run of structures (length, type, data); an iBeacon is the manufacturer
	 * data (type 0xFF) that starts with 4C 00 02 15, then UUID, major, minor and measured power.
	 *
	 * @return the iBeacon, or null when the record holds none
	 */
	static Beacon fromScanRecord(byte[] scanRecord, int rssi) {
		ByteBuffer record = ByteBuffer.wrap(scanRecord);
		for (int i = 0; i + 26 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xFF) + 1) {
			if (scanRecord[i + 1] == (byte) 0xFF && record.getInt(i + 2) == 0x4C000215) {
				record.position(i + 6);
				String uuid = new UUID(record.getLong(), record.getLong()).toString().toUpperCase(Locale.US);
				return new Beacon(uuid, record.getShort() & 0xFFFF, record.getShort() & 0xFFFF, record.get(), rssi);
			}
		}
		return null;
	}

	String getProximityUUID() {
		return proximityUUID;
	}

	int getMajor() {
		return major;
	}

	int getMinor() {
		return minor;
	}

	int getMeasuredPower() {
		return measuredPower;
	}

	int getRssi() {
		return rssi;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Beacon)) {
			return false;
		}
		Beacon other = (Beacon) o;
		return proximityUUID.equals(other.proximityUUID) && major == other.major && minor == other.minor;
	}

	@Override
	public int hashCode() {
		return (proximityUUID.hashCode() * 31 + major) * 31 + minor;
	}
}
