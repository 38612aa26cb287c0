/*
 * Shows five tabs of truck data for whichever beacon the beacon library reports as nearest. On a
 * cold start it shows a splash layout until a background beacon refresh completes, then builds the
 * toolbar, pager and tabs. Beacon callbacks store the nearest beacon in a static field and ask
 * every fragment created so far to redraw from it. They also set the title to the plate number
 * from that beacon's STNK data.
 */
package com.obnono.autocar;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.obnono.cubeacon.CBActivity;
import com.obnono.cubeacon.CBApp;
import com.obnono.cubeacon.CBBeacon;
import com.obnono.cubeacon.CBConstant;

import org.json.JSONObject;

public class MainActivity extends CBActivity {
	ViewPager viewPager;
	PagerAdapter pagerAdapter;
	TabLayout tabLayout;
	/**
	 * Static so updateActionBarTitle can reach it without an activity instance; it is set in
	 * initOnCreate and cleared in onDestroy.
	 */
	static ActionBar actionBar;
	Toolbar toolbar;
	/**
	 * Read directly by SectionFragment.updateData, so it must be assigned before
	 * updateBeaconDataOnFragment runs.
	 */
	static CBBeacon nearestBeacon;

	/**
	 * Does nothing before initOnCreate has set actionBar or after onDestroy has cleared it.
	 */
	static void updateActionBarTitle(String nopol) {
		if (actionBar != null) {
			actionBar.setTitle(nopol.toUpperCase());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The splash and refresh are skipped only when a nearest beacon is already known.
		if (nearestBeacon == null) {
			setContentView(R.layout.splash);
			
			// The callback builds the main UI whether or not the refresh failed; the exception is
			// not inspected.
			CBApp.refreshBeaconInBackground(this, new CBConstant.RefreshCallback() {
				@Override
				public void onRefreshCompleted(Exception exception) {
					initOnCreate();
				}
			});
			
		} else {
			initOnCreate();
		}
		
	}
	
	/**
	 * Until this runs pagerAdapter is null, so beacon updates arriving during the splash skip the
	 * fragment loop.
	 */
	void initOnCreate() {
		setContentView(R.layout.activity_main);

		pagerAdapter = new PagerAdapter(getSupportFragmentManager());

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();

		viewPager = findViewById(R.id.viewpager);
		if (viewPager != null) {
			viewPager.setAdapter(pagerAdapter);
		}

		tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void onEnteredBeacon(CBBeacon beacon) {
		Log.d(getString(R.string.app_name), String.format("Entering beacon id:%s, uuid:%s, major:%d, minor:%d",
				beacon.getBeaconID(), beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor()));
	}

	@Override
	protected void onExitedBeacon(CBBeacon beacon, long timeInterval) {
		Log.d(getString(R.string.app_name), String.format("Exiting beacon id:%s, uuid:%s, major:%d, minor:%d",
				beacon.getBeaconID(), beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor()));
	}

	@Override
	protected void onEmptyBeacon() {
		nearestBeacon = null;

		// update value in each fragment
		updateBeaconDataOnFragment();
	}

	@Override
	protected void onNearestBeaconChanged(CBBeacon oldBeacon, CBBeacon beacon) {
		Log.d(getString(R.string.app_name), String.format("Nearest changing beacon id:%s, uuid:%s, major:%d, minor:%d",
				beacon.getBeaconID(), beacon.getProximityUUID(), beacon.getMajor(), beacon.getMinor()));

		nearestBeacon = beacon;

		// update value in each fragment
		updateBeaconDataOnFragment();
	}

	/**
	 * Only fragments the adapter has already created get updated; list slots that are still null
	 * are skipped, and those fragments fill themselves in onResume.
	 */
	void updateBeaconDataOnFragment() {
		if (pagerAdapter != null) {
			for (int i = 0; i < pagerAdapter.getFragmentListSize(); i++) {
				SectionFragment sf = pagerAdapter.getFragment(i);
				if (sf != null) {
					sf.updateData();
				}
			}
		}

		// show the plate number as title, or the app name if there is none
		if (nearestBeacon != null) {
			// If the beacon has no STNK object, the title keeps whatever it showed before.
			JSONObject dataTruckSTNK = nearestBeacon.getDataTruckSTNK();
			if (dataTruckSTNK != null) {
				// optString returns an empty string for a missing key, so a beacon without TNKB
				// falls back to the app name.
				String nopol = dataTruckSTNK.optString("TNKB");
				if (!TextUtils.isEmpty(nopol)) {
					updateActionBarTitle(nopol);
				} else {
					updateActionBarTitle(getString(R.string.app_name));
				}
			}

		} else {
			updateActionBarTitle(getString(R.string.app_name));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleared so the next launch goes through the splash refresh again and
		// updateActionBarTitle stops touching this activity's action bar.
		nearestBeacon = null;
		actionBar = null;
		pagerAdapter = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// The refresh item shows an indeterminate progress view in place of an icon.
		menu.findItem(R.id.refresh_locate).setActionView(R.layout.actionbar_indeterminate_progress);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		return super.onOptionsItemSelected(item);
	}
}
