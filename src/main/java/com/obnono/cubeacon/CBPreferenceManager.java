package com.obnono.cubeacon;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the beacon list, one JSON string a beacon, in the app's SharedPreferences.
 */
class CBPreferenceManager {
	private static final String BEACON_LIST = "beaconList";

	private static SharedPreferences getPreferences() {
		return CBApp.context.getSharedPreferences("cubeacon", Context.MODE_PRIVATE);
	}

	/**
	 * Returns an empty list when none is stored.
	 */
	static ArrayList<String> getBeaconList() {
		ArrayList<String> beacons = new ArrayList<String>();
		try {
			JSONArray stored = new JSONArray(getPreferences().getString(BEACON_LIST, "[]"));
			for (int i = 0; i < stored.length(); i++) {
				beacons.add(stored.getString(i));
			}
		} catch (JSONException e) {
			CBAppLogger.e(e.getMessage());
		}
		return beacons;
	}

	static void setBeaconList(ArrayList<String> beacons) {
		getPreferences().edit().putString(BEACON_LIST, new JSONArray(beacons).toString()).apply();
	}
}
