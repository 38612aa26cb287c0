/*
 * Downloads BeaconTruck records through a Parse query as an AsyncTask and stores each as a JSON
 * string in preferences, using the keys CBBeacon reads. The download runs only when the stored
 * list is empty. doInBackground catches any failure into a static field, and onPostExecute passes
 * it to the callback on the main thread, with null meaning success.
 */
package com.obnono.cubeacon;

import android.os.AsyncTask;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CBRefreshBeacons extends AsyncTask<Void, Void, Void> {

	CBConstant.RefreshCallback callback;

	/**
	 * Shared by all tasks, and reset at the start of each doInBackground.
	 */
	static Exception refreshBeaconException = null;

	CBRefreshBeacons(CBConstant.RefreshCallback callback) {
		this.callback = callback;
	}

	static void refreshBeacon() throws JSONException, IOException, ParseException {

		ArrayList<String> beacons = CBPreferenceManager.getBeaconList();
		// An existing list is never replaced; only an empty one triggers a download.
		if (beacons.size() == 0) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("BeaconTruck");

			// find blocks on the network, which is why this runs inside doInBackground.
			List<ParseObject> beaconParseObjects = query.find();
			ArrayList<String> jsonStringBeaconsTemp = new ArrayList<String>();

			for (ParseObject beaconParseObject: beaconParseObjects) {
				JSONObject dataBeacon = beaconParseObject.getJSONObject("dataBeacon");
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("_id", beaconParseObject.getObjectId());
				// The name is set to the object ID as well.
				jsonResult.put("name", beaconParseObject.getObjectId());
				jsonResult.put("UUID", dataBeacon.getString("UUID"));
				jsonResult.put("major", dataBeacon.getInt("major"));
				jsonResult.put("minor", dataBeacon.getInt("minor"));
				jsonResult.put("color", dataBeacon.getString("color"));

				// retrieve data from parse.com and stored to JSONObject
				jsonResult.put("dataTruckSTNK", beaconParseObject.getJSONObject("dataTruckSTNK"));
				jsonResult.put("dataTruckKIR", beaconParseObject.getJSONObject("dataTruckKIR"));
				jsonResult.put("dataTruckAngsuran", beaconParseObject.getJSONObject("dataTruckAngsuran"));
				jsonResult.put("dataTruckLain", beaconParseObject.getJSONObject("dataTruckLain"));
				jsonResult.put("dataRiwayatServis", beaconParseObject.getJSONArray("dataRiwayatServis"));
				jsonResult.put("petugasLastCheck", beaconParseObject.getString("petugasLastCheck"));
				// Uses the record's update time rather than a stored field.
				jsonResult.put("timestampLastCheck", beaconParseObject.getUpdatedAt());

				jsonStringBeaconsTemp.add(jsonResult.toString());

				CBAppLogger.v("Refresh beacon: " + jsonResult.toString());
			}
			// Saved only after every record converts, so any exception in the loop leaves
			// preferences unchanged.
			CBPreferenceManager.setBeaconList(jsonStringBeaconsTemp);
		}

	}


	@Override
	protected Void doInBackground(Void... arg0) {

		refreshBeaconException = null;
		try {
			refreshBeacon();
		} catch (Exception e) {
			refreshBeaconException = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// A null callback is allowed; the result is then only kept in refreshBeaconException.
		if (callback != null)
			callback.onRefreshCompleted(refreshBeaconException);
	}
}
