/*
 * Loads a stored list of known beacons and reports ranging and monitoring events for them to one
 * registered beacon listener. setup creates the single instance that owns the Cubeacon scanner,
 * and calling getInstance() before setup fails with a null instance. setBeaconListener runs
 * scanBeacons, which fills the static lookup maps from preferences, starts a background download
 * when nothing is stored, and then attaches the ranging and monitoring listeners. startService
 * checks Bluetooth before passing the current foreground or background state to the lifecycle
 * listener, and destroyService reverses createService.
 */
package com.obnono.cubeacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class CBApp {

	/**
	 * Null until setup runs; every path through getInstance() dereferences it.
	 */
	private static CBApp app = null;

	static Context context = null;
	static Activity activity;
	static Foreground.Listener listener = null;
	static CBConstant.BeaconListener beaconListener = null;

	final Cubeacon cubeacon;

	final ArrayList<CBRegion> regionMonitoring;
	final CBRegion regionRanging; // allRegion will be received disregard proximityUUID
	/**
	 * Keyed by CBBeacon.toString(), so UUID U, major 1, minor 2 gives "U-1-2", the same key
	 * rangingRegion builds from a ranged Beacon.
	 */
	static HashMap<String, CBBeacon> beaconMaps;
	static ArrayList<CBBeacon> beacons;
	/**
	 * Keyed by cbId, with an empty BeaconDetected created for each beacon on every scan.
	 */
	static HashMap<String, BeaconDetected> detectedBeacon;

	static String lastMessageError = "";

	static boolean ENABLE_DOWNLOAD_IMAGE = false;
	
	/**
	 * Nearest known beacon from the last ranging callback; emptyNearestBeacon clears it.
	 */
	private CBBeacon nearestBeacon = null;
	
	private CBApp(Context appContext) {
		CBAppLogger.i("Cubeacon app initialization");
		
		context = appContext;
		
		listener = CBAppLogic.initBackgroundOrForegroundChecker(context);
		
		cubeacon = new Cubeacon(context);

		regionMonitoring = new ArrayList<CBRegion>();

		regionRanging = new CBRegion("allRegionRanging", null, null, null);
	}
	
	static CBApp getInstance() {
		return app;
	}

	public static Context getAppContext() {
		// Stays null until setup has run, even though context is static.
		return app == null ? null : context;
	}
	
	public static synchronized void setup(Context appContext) {
		// Each call builds a new instance with its own Cubeacon and replaces the previous one,
		// while the static maps and listeners are kept.
		app = new CBApp(appContext);
	}
	
	public static void enableDebugLogging() {
		CBAppLogger.enableDebugLogging(true);
	}
	
	public static String getSDKVersion() {
		return "1.3.2";
	}
	
	public static void refreshBeaconInBackground(final Context context, final CBConstant.RefreshCallback callback) {
		refreshBeaconInBackground(callback);
	}
	
	static void refreshBeaconInBackground(final CBConstant.RefreshCallback callback) {
		new CBRefreshBeacons(callback).execute();
	}
	
	static void setBeaconListener(Context context, CBConstant.BeaconListener beaconListener) {
		
		// The context is cast, so a context that is not an Activity throws ClassCastException.
		activity = (Activity) context;
		
		// checkNotNull throws NullPointerException with this message for a null listener, so
		// scanning never starts without one.
		CBApp.beaconListener = Preconditions.checkNotNull(beaconListener, "Beacon listener cannot be null");
		
		CBAppLogger.i("Set beacon listener");
		
		if (CBApp.beaconListener != null) {
			scanBeacons();
		}
	}

	static void scanBeacons() {

		ArrayList<String> listBeacons = CBPreferenceManager.getBeaconList();

		// New collections on each call, so beacons dropped from the stored list stop matching.
		beacons = new ArrayList<CBBeacon>();
		beaconMaps = new HashMap<String, CBBeacon>();
		detectedBeacon = new HashMap<String, BeaconDetected>();

		for (String detail : listBeacons) {

			CBAppLogger.d("List of beacon: " + detail);

			try {
				// A malformed entry is logged and skipped, and the other entries still load.
				JSONObject beacon = new JSONObject(detail);

				CBBeacon cbBeacon = new CBBeacon(beacon);

				BeaconDetected beaconDetected = new BeaconDetected();

				beacons.add(cbBeacon);
				// Two entries with the same UUID, major and minor both go into beacons, but only
				// the later one stays in beaconMaps.
				beaconMaps.put(cbBeacon.toString(), cbBeacon);
				detectedBeacon.put(cbBeacon.cbId, beaconDetected);

			} catch (JSONException e) {
				CBAppLogger.e(e.getMessage());
			}
		}

		// The download runs in the background, so this call still registers the listeners with no
		// known beacons. The callback rescans only once a non-empty list has been stored.
		if (beacons.isEmpty()) {

			// rescan once the beacon list has been downloaded
			CBConstant.RefreshCallback callback = new CBConstant.RefreshCallback() {

				@Override
				public void onRefreshCompleted(Exception e) {

					if (e == null) {
						// an empty download would only start the same download again
						if (!CBPreferenceManager.getBeaconList().isEmpty()) {
							scanBeacons();
						}
					} else {
						CBAppLogger.e("Download data failed, error message: "
								+ e.getMessage());
					}
				}
			};

			refreshBeaconInBackground(callback);
		}

		// Appends one monitoring region per beacon, named by its ID.
		for (CBBeacon beacon : beacons) {
			getInstance().regionMonitoring.add(new CBRegion(beacon
					.getBeaconID(), beacon.getProximityUUID(), beacon.getMajor(),
					beacon.getMinor()));
		}
		
		rangingRegion();
		monitoringRegion();		
	}
	
	private static void rangingRegion() {

		getInstance().cubeacon.setRangingListener(new Cubeacon.RangingListener() {

			@Override
			public void onBeaconsDiscovered(CBRegion region, List<Beacon> list) {
				
				if (list.size() > 0) {
					// The first entry of the list is treated as the nearest beacon.
					Beacon nearestBeacon = list.get(0);
					String compoundKey = String.format("%s-%d-%d",
							nearestBeacon.getProximityUUID(),
							nearestBeacon.getMajor(),
							nearestBeacon.getMinor());

					CBBeacon closestKnownBeacon = beaconMaps.get(compoundKey);

					/*
					 * Make sure that the beacon we find exists in our beacon
					 * maps
					 */
					if (closestKnownBeacon != null) {

						// A zero RSSI reports no range and leaves the stored nearest beacon
						// unchanged.
						if (nearestBeacon.getRssi() == 0) {
							beaconListener.onUpdateRange(null);
						} else {
							closestKnownBeacon.clBeacon = nearestBeacon;
							
							// First match since start or since the list was empty: onChange gets
							// null as the old beacon.
							if (getInstance().nearestBeacon == null) {
								
								beaconListener.onChange(null, closestKnownBeacon);
								beaconListener.onUpdateRange(Utility.computeAccuracy(closestKnownBeacon.getClBeacon()));
								getInstance().nearestBeacon = closestKnownBeacon;
								
								String detail = String.format("old:NaN, current:%s, path:none->%s, agent:%s", closestKnownBeacon.getBeaconID(), closestKnownBeacon.getName(), "Android");
								CBAppLogger.d(detail);
							} else if (!nearestBeacon.equals(getInstance().nearestBeacon.getClBeacon())) {								
								CBBeacon oldBeacon = getInstance().nearestBeacon;
								if (oldBeacon != null && closestKnownBeacon != null) {
									CBAppLogger.d("On change nearest beacon");
									
									beaconListener.onChange(oldBeacon, closestKnownBeacon);
									beaconListener.onUpdateRange(Utility.computeAccuracy(closestKnownBeacon.getClBeacon()));
									getInstance().nearestBeacon = closestKnownBeacon;
									
									String detail = String.format("old:%s, current:%s, path:%s->%s, agent:%s", oldBeacon.getBeaconID(), closestKnownBeacon.getBeaconID(), oldBeacon.getName(), closestKnownBeacon.getName(), "Android");
									CBAppLogger.d(detail);
								} 
							} else {
								// Same nearest beacon as before: only the range is refreshed.
								beaconListener.onUpdateRange(Utility.computeAccuracy(closestKnownBeacon.getClBeacon()));
							}
						}

					}
				} else { // no beacon in the region
					
					beaconListener.onEmpty();
					// Clearing makes the next detection report null as the old beacon.
					emptyNearestBeacon();
					beaconListener.onUpdateRange(null);
				}
			}
		});

	}
	
	private static void monitoringRegion() {
		// TimeUnit.SECONDS.toMillis(1) gives a 1000 ms background scan period with 0 between
		// scans.
		getInstance().cubeacon.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(1), 0);

		getInstance().cubeacon.setMonitoringListener(new Cubeacon.MonitoringListener() {

			@Override
			public void onEnteredRegion(CBBeacon beacon) {
				
				if (beacon != null) { 
					beaconListener.onEnter(beacon);
					CBAppLogger.d("Beacon " + beacon.getBeaconID() + " entered region");
				}
			}

			@Override
			public void onExitedRegion(CBBeacon beacon, long interval) {

				if (beacon != null) {
					
					// Integer division gives whole seconds, so 4500 becomes 4.
					beaconListener.onExit(beacon, interval / 1000);
					CBAppLogger.d("Beacon " + beacon.getBeaconID() + " exited region, interval time: " + interval/1000 + " seconds");
				}
			}
		});

	}

	/**
	 * If neither state holds, no listener method is called.
	 */
	private static void connectService() {
		if (Foreground.isForeground()) {
			listener.onBecameForeground();
		} else if (Foreground.isBackground()) {
			listener.onBecameBackground();
		}
	}
	
	/*
	 * Registers the foreground/background listener.
	 * 
	 *  @param activity Context activity
	 */
	static void createService(final Activity activity) {
		CBAppLogger.i("Preparing for ranging and monitoring service");
		
		// Only registers the lifecycle listener; nothing is dispatched until startService or
		// onActivityResult calls connectService.
		Foreground.get().addListener(listener);
	}
	
	/**
	 * Starts the service, asking to turn on bluetooth when it is off.
	 * 
	 * @param activity
	 *            Context activity
	 * 
	 */
	static void startService(Activity activity) {
		

		// Without BLE only a toast is shown and no service state changes.
		if (!getInstance().cubeacon.hasBluetoothLE()) {
			Toast.makeText(activity, "Your device does not have Bluetooth Low Energy",
					Toast.LENGTH_LONG).show();
		} else {
			if (!getInstance().cubeacon.isBluetoothEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The request code must match the check in onActivityResult, which resumes via
				// connectService when the user agrees.
				activity.startActivityForResult(enableBtIntent,
						3649);
			} else {
				connectService();
			}
			
			// Also logged while the enable request is still pending.
			CBAppLogger.i("Cubeacon service started");
		}
	}
	

	/**
	 * Call destroy service method
	 * 
	 * @param activity
	 *            Context activity
	 * 
	 * @see #destroyService(Activity)
	 */
	public static void exitSDK(Activity activity) {
		// The scanner is stopped before the activity is finished.
		destroyService(activity);

		activity.finish();
	}

	/**
	 * Stops the service and unregisters the foreground/background listener
	 * 
	 * @param activity
	 *            Context from current activity
	 */
	static void destroyService(Activity activity) {
		CBAppLogger.i("Destroy ranging and monitoring service");
		
		/*
		 * This will stop ranging and monitoring
		 */
		getInstance().cubeacon.disconnect();

		// The lifecycle listener is removed after the scanner is disconnected.
		Foreground.get().removeListener(listener);

	}

	/**
	 * This is a function to check whether the bluetooth is enabled or not
	 * 
	 * @param requestCode
	 *            code that is passed to onActivityResult
	 * @param resultCode
	 *            A request between modules to carry out or return result
	 *            between modules.
	 * @param data
	 *            A general intent
	 */
	static void onActivityResult(int requestCode, int resultCode, Intent data) {

		CBAppLogger.i("onActivityResult");

		// Results for other request codes are ignored.
		if (requestCode == 3649) {
			if (resultCode == Activity.RESULT_OK) {
				connectService();
			} else {
				Toast.makeText(context, "Bluetooth not enabled",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	static void emptyNearestBeacon() {
		// The guard lets this run before setup without dereferencing a null instance.
		if (app != null) {
			getInstance().nearestBeacon = null;
		}
	}
}
