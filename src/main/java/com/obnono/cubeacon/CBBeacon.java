/*
 * Holds one known beacon's identity and its attached truck records, parsed from a JSON string
 * stored by CBRefreshBeacons. CBApp matches ranged hardware beacons to these entries through
 * toString, and it stores the matching Beacon on clBeacon.
 */
package com.obnono.cubeacon;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class CBBeacon {

	String cbId;
	String name;
	String proximityUUID;
	int major;
	int minor;
	int color;
	
	//start additional data
	JSONObject dataTruckSTNK;
	JSONObject dataTruckKIR;
	JSONObject dataTruckAngsuran;
	JSONObject dataTruckLain;
	JSONArray dataRiwayatServis;
	String petugasLastCheck;
	String timestampLastCheck;
	//end data
	
	Beacon clBeacon;
	
	
	CBBeacon() {}
	
	CBBeacon(JSONObject beacon) {
		this();
		// The opt getters do not throw for missing keys: strings come back empty, ints 0, and
		// objects and arrays null.
		cbId = beacon.optString("_id");
		name = beacon.optString("name");
		proximityUUID = beacon.optString("UUID");
		major = beacon.optInt("major");
		minor = beacon.optInt("minor");
		// Color.parseColor throws IllegalArgumentException for a value it cannot parse, and this
		// exception is not a JSONException.
		color = Color.parseColor(beacon.optString("color"));
		dataTruckSTNK = beacon.optJSONObject("dataTruckSTNK");
		dataTruckKIR = beacon.optJSONObject("dataTruckKIR");
		dataTruckAngsuran = beacon.optJSONObject("dataTruckAngsuran");
		dataTruckLain = beacon.optJSONObject("dataTruckLain");
		dataRiwayatServis = beacon.optJSONArray("dataRiwayatServis");
		petugasLastCheck = beacon.optString("petugasLastCheck");
		timestampLastCheck = beacon.optString("timestampLastCheck");
	}

	/**
	 * @return the beaconID
	 */
	public String getBeaconID() {
		return cbId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the uuid
	 */
	public String getProximityUUID() {
		return proximityUUID;
	}

	/**
	 * @return the major
	 */
	public int getMajor() {
		return major;
	}

	/**
	 * @return the minor
	 */
	public int getMinor() {
		return minor;
	}

	/**
	 * @return the color
	 */
	public int getColor() {
		return color;
	}
	
	Beacon getClBeacon() {
		return clBeacon;
	}

	public JSONObject getDataTruckSTNK() {
		return dataTruckSTNK;
	}

	public JSONObject getDataTruckKIR() {
		return dataTruckKIR;
	}
	
	public JSONObject getDataTruckAngsuran() {
		return dataTruckAngsuran;
	}

	public JSONObject getDataTruckLain() {
		return dataTruckLain;
	}
	
	public JSONArray getDataRiwayatServis() {
		return dataRiwayatServis;
	}
	
	public String getPetugasLastCheck() {
		return petugasLastCheck;
	}

	public String getTimestampLastCheck() {
		return timestampLastCheck;
	}
	
	@Override
    public String toString() {
        // Lookup key for CBApp.beaconMaps; UUID U, major 1, minor 2 gives "U-1-2", which must
        // match the format rangingRegion builds.
        return String.format("%s-%d-%d",
                proximityUUID,
                major,
                minor);
    }
}
