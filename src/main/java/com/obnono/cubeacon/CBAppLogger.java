package com.obnono.cubeacon;

import android.util.Log;

/**
 * The engine's log; debug and verbose lines are written only after enableDebugLogging(true).
 */
class CBAppLogger {
	private static final String TAG = "Cubeacon";

	private static boolean debug = false;

	static void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	static void i(String message) {
		Log.i(TAG, message);
	}

	static void d(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}

	static void v(String message) {
		if (debug) {
			Log.v(TAG, message);
		}
	}

	static void e(String message) {
		Log.e(TAG, message);
	}
}
