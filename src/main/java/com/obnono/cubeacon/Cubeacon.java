package com.obnono.cubeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The scanner. While ranging or monitoring, and Bluetooth LE is on, it keeps every iBeacon heard
 * and, at the end of each scan cycle, reports them to the ranging and monitoring listeners.
 */
class Cubeacon {

	interface RangingListener {
		/** beacons: those heard in the last cycle that lie in the region, nearest first. */
		void onBeaconsDiscovered(CBRegion region, List<Beacon> beacons);
	}

	interface MonitoringListener {
		void onEnteredRegion(CBBeacon beacon);

		/** millis: the time spent inside the region. */
		void onExitedRegion(CBBeacon beacon, long millis);
	}

	/** The cycle while ranging: one second scanning, no wait. */
	private static final long RANGING_SCAN_MILLIS = 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private RangingListener rangingListener;
	private MonitoringListener monitoringListener;
	private CBRegion rangingRegion;
	private List<CBRegion> monitoringRegions;
	private long backgroundScanMillis = RANGING_SCAN_MILLIS;
	private long backgroundWaitMillis = 0;
	private boolean scanning = false;

	/** The beacons heard in this cycle, each with its latest RSSI. */
	private final List<Beacon> heard = new ArrayList<Beacon>();

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Beacon beacon = Beacon.fromScanRecord(scanRecord, rssi);
			if (beacon != null) {
				synchronized (heard) {
					heard.remove(beacon);
					heard.add(beacon);
				}
			}
		}
	};

	private final Runnable endCycle = new Runnable() {
		@Override
		public void run() {
			List<Beacon> beacons;
			synchronized (heard) {
				beacons = new ArrayList<Beacon>(heard);
				heard.clear();
			}
			if (rangingRegion != null && rangingListener != null) {
				rangingListener.onBeaconsDiscovered(rangingRegion, range(beacons));
			}
			if (monitoringRegions != null && monitoringListener != null) {
				monitor(beacons);
			}

			// only monitoring: scanning pauses for the background wait before the next cycle
			if (rangingRegion == null && backgroundWaitMillis > 0) {
				setScanning(false);
				handler.postDelayed(startCycle, backgroundWaitMillis);
			} else {
				startCycle.run();
			}
		}
	};

	private final Runnable startCycle = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(endCycle);
			handler.removeCallbacks(startCycle);
			boolean scan = (rangingRegion != null || monitoringRegions != null) && hasBluetoothLE()
					&& isBluetoothEnabled();
			setScanning(scan);
			if (scan) {
				handler.postDelayed(endCycle, rangingRegion != null ? RANGING_SCAN_MILLIS : backgroundScanMillis);
			}
		}
	};

	Cubeacon(Context context) {
		this.context = context;
	}

	boolean hasBluetoothLE() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	boolean isBluetoothEnabled() {
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	void setRangingListener(RangingListener listener) {
		rangingListener = listener;
	}

	void setMonitoringListener(MonitoringListener listener) {
		monitoringListener = listener;
	}

	/**
	 * The scan cycle while only monitoring: scanMillis scanning, then waitMillis not.
	 */
	void setBackgroundScanPeriod(long scanMillis, long waitMillis) {
		backgroundScanMillis = scanMillis;
		backgroundWaitMillis = waitMillis;
	}

	void startRanging(CBRegion region) {
		rangingRegion = region;
		startCycle.run();
	}

	void stopRanging() {
		rangingRegion = null;
		startCycle.run();
	}

	void startMonitoring(List<CBRegion> regions) {
		monitoringRegions = regions;
		startCycle.run();
	}

	/**
	 * Stops scanning and forgets the regions.
	 */
	void disconnect() {
		rangingRegion = null;
		monitoringRegions = null;
		startCycle.run();
	}

	private void setScanning(boolean scan) {
		if (scan != scanning) {
			if (scan) {
				BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
			} else {
				BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
			}
			scanning = scan;
		}
	}

	private List<Beacon> range(List<Beacon> beacons) {
		List<Beacon> inRegion = new ArrayList<Beacon>();
		for (Beacon beacon : beacons) {
			if (rangingRegion.contains(beacon)) {
				inRegion.add(beacon);
			}
		}
		Collections.sort(inRegion, new Comparator<Beacon>() {
			@Override
			public int compare(Beacon a, Beacon b) {
				return Double.compare(Utility.computeAccuracy(a), Utility.computeAccuracy(b));
			}
		});
		return inRegion;
	}

	/**
	 * Each monitored region's identifier is a stored beacon's id, its state that beacon's
	 * BeaconDetected: first heard while outside is an entry, a whole cycle unheard while inside
	 * an exit.
	 */
	private void monitor(List<Beacon> beacons) {
		for (CBRegion region : monitoringRegions) {
			BeaconDetected detected = CBApp.detectedBeacon.get(region.identifier);
			boolean inRegion = false;
			for (Beacon beacon : beacons) {
				inRegion |= region.contains(beacon);
			}
			if (inRegion != detected.inside) {
				detected.inside = inRegion;
				long now = SystemClock.elapsedRealtime();
				if (inRegion) {
					detected.since = now;
					monitoringListener.onEnteredRegion(findBeacon(region.identifier));
				} else {
					monitoringListener.onExitedRegion(findBeacon(region.identifier), now - detected.since);
				}
			}
		}
	}

	private static CBBeacon findBeacon(String beaconID) {
		for (CBBeacon beacon : CBApp.beacons) {
			if (beacon.getBeaconID().equals(beaconID)) {
				return beacon;
			}
		}
		return null;
	}
}
