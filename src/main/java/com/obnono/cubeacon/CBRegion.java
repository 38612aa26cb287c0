package com.obnono.cubeacon;

/**
 * The beacons that ranging or monitoring looks for; a null field matches any value.
 */
class CBRegion {
	final String identifier;
	final String proximityUUID;
	final Integer major;
	final Integer minor;

	CBRegion(String identifier, String proximityUUID, Integer major, Integer minor) {
		this.identifier = identifier;
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
	}

	boolean contains(Beacon beacon) {
		return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
				&& (major == null || major == beacon.getMajor())
				&& (minor == null || minor == beacon.getMinor());
	}
}
