/*
 * Reads a JSON array of truck records from the bundled asset BeaconTruck.json and uploads each
 * record to Parse as a BeaconTruck object. The whole asset is first read into one string and then
 * parsed. For each element, the six data sections and the petugasLastCheck string are copied onto
 * a new object, which is saved with saveEventually. That call's callback logs the outcome by
 * index.
 */
package com.obnono.autocar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseCloud {
	private final static String TAG = ParseCloud.class.getSimpleName();
	
	private static final String BEACON_TRUCK = "BeaconTruck";
	
	/**
	 * The generic callback pairs a pre-load hook with a completion hook that receives either an
	 * exception or results of type T.
	 */
	public static interface ParseCloudCallback<T> {
		void onBeforeLoad();
		void onAfterLoad(Exception exception, T results);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void initBeaconTruckData(final Context context, ParseCloudCallback callback) {
		Log.d(TAG, "init beacon truck data");
		
		StringBuffer buf = new StringBuffer();
		InputStream json = null;
		try {
			json = context.getResources()
					.getAssets().open("BeaconTruck.json");
			
			BufferedReader in = new BufferedReader(
					new InputStreamReader(json));
			String line;
			if (json != null) {
				// Lines are appended without separators, so line breaks from the asset are dropped
				// before parsing.
				while ((line = in.readLine()) != null)
					buf.append(line);
			}
		} catch (IOException e) {
			// After a read failure, whatever was buffered is still parsed below; an empty buffer
			// makes the JSONArray constructor throw, which the outer catch logs.
			e.printStackTrace();
		} finally {
			try {
				// Catching Throwable also absorbs the NullPointerException raised when the asset
				// never opened.
				json.close();
			} catch (Throwable e) {
			}
		}
		
		Log.d(TAG, buf.toString());
		
		try {
			final JSONArray results = new JSONArray(buf.toString());
			for (int i=0; i < results.length(); i++) {
				Log.d(TAG, "save beacon truck data index-" + i);
				
				// Copied into a final local so the anonymous callback can report which element it
				// belongs to.
				final int index = i;
				JSONObject item = results.optJSONObject(i);
				ParseObject object = new ParseObject(BEACON_TRUCK);
				
				// The opt getters return null instead of throwing when a key is missing or holds
				// another type.
				object.put("dataBeacon", item.optJSONObject("dataBeacon"));
				object.put("dataTruckSTNK", item.optJSONObject("dataTruckSTNK"));
				object.put("dataTruckKIR", item.optJSONObject("dataTruckKIR"));
				object.put("dataTruckAngsuran", item.optJSONObject("dataTruckAngsuran"));
				object.put("dataTruckLain", item.optJSONObject("dataTruckLain"));
				object.put("dataRiwayatServis", item.optJSONArray("dataRiwayatServis"));
				object.put("petugasLastCheck", item.optString("petugasLastCheck"));
				// saveEventually may defer the save until the network is available, so this
				// callback can fire long after the method returns.
				object.saveEventually(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							Log.d(TAG, "save beacon truck data index-" + index + " succeed!");
						} else {
							Log.e(TAG, "save beacon truck data index-" + index + " failed! " + e.getMessage());
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
