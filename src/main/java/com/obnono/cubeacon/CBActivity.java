package com.obnono.cubeacon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity that runs the beacon service while it lives and gets its beacon events through the
 * hooks below.
 */
public abstract class CBActivity extends AppCompatActivity {

	protected abstract void onEnteredBeacon(CBBeacon beacon);

	/** timeInterval: the whole seconds spent inside the beacon's region. */
	protected abstract void onExitedBeacon(CBBeacon beacon, long timeInterval);

	protected abstract void onEmptyBeacon();

	/** oldBeacon is null on the first sighting. */
	protected abstract void onNearestBeaconChanged(CBBeacon oldBeacon, CBBeacon beacon);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CBApp.createService(this);
		CBApp.setBeaconListener(this, new CBConstant.BeaconListener() {
			@Override
			public void onEnter(CBBeacon beacon) {
				onEnteredBeacon(beacon);
			}

			@Override
			public void onExit(CBBeacon beacon, long seconds) {
				onExitedBeacon(beacon, seconds);
			}

			@Override
			public void onChange(CBBeacon oldBeacon, CBBeacon beacon) {
				onNearestBeaconChanged(oldBeacon, beacon);
			}

			@Override
			public void onEmpty() {
				onEmptyBeacon();
			}

			@Override
			public void onUpdateRange(Double range) {
				// no view shows the range
			}
		});
		CBApp.startService(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		CBApp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		CBApp.destroyService(this);
		// the next activity reports its first sighting as a change from none
		CBApp.emptyNearestBeacon();
	}
}
