package com.obnono.cubeacon;

class Utility {
	/**
	 * Estimated distance in metres: the measured power is the RSSI at one metre, and the signal
	 * weakens with the square of the distance.
	 */
	static double computeAccuracy(Beacon beacon) {
		return Math.pow(10d, (beacon.getMeasuredPower() - beacon.getRssi()) / 20d);
	}
}
