package com.obnono.cubeacon;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obnono.autocar.BeaconRadio;
import com.obnono.autocar.MainActivity;
import com.obnono.autocar.PagerAdapter;
import com.obnono.autocar.ParseCloud;
import com.obnono.autocar.R;
import com.parse.ParseQuery;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The phone: Bluetooth LE present and on, MainActivity, the trucks of BeaconTruck.json and the
 * stand-in radio that advertises their beacons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String UUID = "CB10023F-A318-3394-4199-A8730C7C1AEC";

	ActivityController<MainActivity> controller;
	MainActivity activity;
	/** Runs the AsyncTasks, such as the beacon refresh, when show() lets it. */
	final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void setUpPhone() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void destroyActivity() {
		// MainActivity keeps the nearest truck in a static field until it is destroyed
		if (controller != null && !activity.isDestroyed()) {
			controller.destroy();
		}
	}

	static JSONArray trucks() throws Exception {
		return new JSONArray(new String(Files.readAllBytes(Paths.get("src/main/assets/BeaconTruck.json")), "UTF-8"));
	}

	/** Stores the trucks as CBRefreshBeacons builds them, with the ids truck0, truck1. */
	static void storeTrucks() throws Exception {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray trucks = trucks();
		for (int i = 0; i < trucks.length(); i++) {
			JSONObject truck = trucks.getJSONObject(i);
			JSONObject dataBeacon = (JSONObject) truck.remove("dataBeacon");
			for (String key : new String[] {"UUID", "major", "minor", "color"}) {
				truck.put(key, dataBeacon.get(key));
			}
			list.add(truck.put("_id", "truck" + i).put("name", "truck" + i).toString());
		}
		CBPreferenceManager.setBeaconList(list);
	}

	static int countServerTrucks() throws Exception {
		return ParseQuery.getQuery("BeaconTruck").count();
	}

	/** Uploads BeaconTruck.json through the app when the server holds no truck. */
	static void seedServer() throws Exception {
		if (countServerTrucks() == 0) {
			ParseCloud.initBeaconTruckData(RuntimeEnvironment.getApplication(), null);
			waitFor(() -> countServerTrucks() >= trucks().length());
		}
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			idle(0);
			Thread.sleep(100);
		}
	}

	/** Creates MainActivity; it shows the splash until show() has let the refresh finish. */
	void create() {
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
	}

	void show() {
		controller.start().resume().visible();
		tasks.runAll();
		idle(0);
	}

	void launch() {
		create();
		show();
	}

	/** Runs the main looper; its clock moves on by the given seconds. */
	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** One scan cycle in which each beacon (major 10) is heard: its minor, then its RSSI. */
	static void cycle(int... minorAndRssi) {
		for (int i = 0; i < minorAndRssi.length; i += 2) {
			BeaconRadio.advertise(UUID, 10, minorAndRssi[i], minorAndRssi[i + 1]);
		}
		idle(1);
	}

	static boolean scanning() {
		return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
	}

	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	String title() {
		return activity.getSupportActionBar().getTitle().toString();
	}

	/** Selects the tab and returns its label and value columns. */
	String[] tab(int position) {
		ViewPager viewPager = activity.findViewById(R.id.viewpager);
		viewPager.setCurrentItem(position, false);
		idle(0);
		View view = ((PagerAdapter) viewPager.getAdapter()).getFragment(position).getView();
		return new String[] {((TextView) view.findViewById(R.id.label)).getText().toString(),
				((TextView) view.findViewById(R.id.value)).getText().toString()};
	}
}
