package com.obnono.cubeacon;

/**
 * Whether a stored beacon is inside its region, and since when (SystemClock.elapsedRealtime()).
 */
class BeaconDetected {
	boolean inside = false;
	long since;
}
