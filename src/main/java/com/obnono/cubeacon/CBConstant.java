package com.obnono.cubeacon;

/**
 * The callbacks through which CBApp reports a refresh and the beacon events.
 */
public class CBConstant {

	public interface RefreshCallback {
		void onRefreshCompleted(Exception exception);
	}

	public interface BeaconListener {
		void onEnter(CBBeacon beacon);

		/** seconds: the whole seconds spent inside the beacon's region. */
		void onExit(CBBeacon beacon, long seconds);

		/** oldBeacon is null on the first sighting. */
		void onChange(CBBeacon oldBeacon, CBBeacon beacon);

		void onEmpty();

		/** range: the distance in metres to the nearest beacon, or null when there is none. */
		void onUpdateRange(Double range);
	}
}
