/*
 * Stores the two trucks of BeaconTruck.json (truck0 with minor 1, truck1 with minor 2), launches
 * MainActivity and feeds it scan cycles through the radio. It then checks the title, the tab
 * columns, the logs, the toasts and whether Bluetooth is scanning. The last test drives Cubeacon
 * alone and checks how it parses, filters, merges and sorts what it hears in each cycle.
 */
package com.obnono.cubeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.obnono.autocar.BeaconRadio;
import com.obnono.autocar.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * What MainActivity shows and does for the beacons heard, with the trucks of BeaconTruck.json
 * stored.
 */
public class BeaconTest extends AppTestBase {

	@Test
	public void withoutBluetoothLENothingScans() throws Exception {
		// Switches off the feature that setUpPhone switched on, so hasBluetoothLE() is false.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		storeTrucks();
		launch();
		assertEquals("Your device does not have Bluetooth Low Energy", ShadowToast.getTextOfLatestToast());
		assertFalse(scanning());
	}

	@Test
	public void bluetoothOffAsksToEnableIt() throws Exception {
		// With the adapter off, the launch asks the user to enable Bluetooth instead of scanning.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		storeTrucks();
		launch();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", request.intent.getAction());
		assertEquals(3649, request.requestCode);

		// A cancelled request leaves scanning off and shows a toast.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Bluetooth not enabled", ShadowToast.getTextOfLatestToast());
		assertFalse(scanning());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The OK result reaches CBApp.onActivityResult, which starts scanning now that the adapter
		// is on.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(scanning());
	}

	@Test
	public void theNearestTruckFillsTitleAndTabs() throws Exception {
		storeTrucks();
		launch();
		// With equal measured power, the 20 dB stronger minor 1 gets one tenth of the estimated
		// distance (10^(20/20) = 10), so it ranks first.
		cycle(1, -60, 2, -80);
		assertEquals("B 9012 KXA", title());
		String[] stnk = tab(0);
		// The label and value columns line up row by row, with a blank row between groups.
		assertTrue(stnk[0].startsWith("TNKB : \nPemilik : \nAlamat : \n\nMerk : "));
		assertTrue(stnk[1].startsWith("b 9012 kxa\nPT Sinar Jaya\nJl. Raya Bekasi"));

		// Swapping the signals makes truck1 the nearest, so the change is reported and the tabs
		// are refilled.
		cycle(1, -80, 2, -60);
		assertEquals("D 8744 FH", title());
		assertTrue(tab(0)[1].contains("CV Maju Makmur"));

		// an unknown beacon, or a known one with RSSI 0, as the nearest changes nothing
		cycle(3, -40, 2, -60);
		cycle(1, 0, 2, -60);
		assertEquals("D 8744 FH", title());
		assertTrue(tab(0)[1].contains("CV Maju Makmur"));
	}

	@Test
	public void riwayatServisListsEachService() throws Exception {
		storeTrucks();
		launch();
		cycle(1, -60);
		String[] riwayat = tab(4);
		// Each service is one block of three labels, with blocks separated by a --- line; the
		// value column lists each service's parts with their prices.
		assertEquals("Timestamp : \nPetugas : \nKeterangan : \n\n---\nTimestamp : \nPetugas : \nKeterangan : \n",
				riwayat[0]);
		assertEquals("2026-10-02 09:30\nAgus\n- Oli mesin [850,000]\n- Filter oli [150,000]\n\n"
				+ "2026-06-11 13:00\nDedi\n- Kampas rem [1,200,000]\n", riwayat[1]);
	}

	@Test
	public void aTabCreatedOutOfOrderShowsItsSection() throws Exception {
		storeTrucks();
		launch();
		cycle(1, -60);
		// Showing tab 4 first creates its fragment before tab 2's, and tab 2 must still fill from
		// its own section.
		tab(4);
		assertTrue(tab(2)[1].startsWith("Mandiri Tunas\n12500000"));
	}

	@Test
	public void noBeaconClearsTitleAndTabs() throws Exception {
		storeTrucks();
		launch();
		cycle(1, -60);
		// A cycle with nothing heard triggers onEmpty, which restores the default title and clears
		// the columns.
		cycle();
		assertEquals("AUTOCAR", title());
		assertEquals("", tab(0)[0] + tab(0)[1]);
	}

	@Test
	public void enteringAndExitingABeaconAreReported() throws Exception {
		storeTrucks();
		launch();
		cycle(1, -60);
		assertTrue(logged("Entering beacon id:truck0"));
		cycle(1, -60);
		cycle(1, -60);
		// A beacon heard in every cycle stays inside, so no exit is reported.
		assertFalse(logged("Exiting beacon id:truck0"));
		cycle();
		assertTrue(logged("Exiting beacon id:truck0"));
		// The entry is recorded at the end of the first cycle (1 s) and the exit at the end of the
		// empty fourth cycle (4 s), so 4000 - 1000 = 3000 ms is reported as 3 seconds.
		assertTrue(logged("Beacon truck0 exited region, interval time: 3 seconds"));
	}

	@Test
	public void inTheBackgroundOnlyMonitoringGoesOn() throws Exception {
		storeTrucks();
		launch();
		cycle(1, -60);
		// Stopping the only activity puts the app in the background, which stops ranging while
		// monitoring goes on.
		controller.pause().stop();
		cycle(2, -60);
		// Without ranging, truck1 is reported only as an entry, so the title keeps the previous
		// nearest truck.
		assertEquals("B 9012 KXA", title());
		assertTrue(logged("Entering beacon id:truck1"));

		// Coming back to the foreground restarts ranging, and the next cycle makes truck1 the
		// nearest.
		controller.start().resume();
		cycle(2, -60);
		assertEquals("D 8744 FH", title());
	}

	@Test
	public void exitSDKStopsScanningAndFinishes() throws Exception {
		storeTrucks();
		launch();
		CBApp.exitSDK(activity);
		assertFalse(scanning());
		assertTrue(activity.isFinishing());
		// Even after the activity becomes started again, scanning does not resume after exitSDK.
		controller.pause().stop().start();
		assertFalse(scanning());
	}

	@Test
	public void createdAgainItFindsTheNearestFromTheStoredList() throws Exception {
		storeTrucks();
		launch();
		cycle(1, -60);
		// Destroying the activity clears the nearest beacon, so the new activity reports its first
		// sighting again.
		controller.pause().stop().destroy();

		create();
		assertNull(activity.findViewById(R.id.tabs));
		show();
		cycle(1, -60);
		assertEquals("B 9012 KXA", title());
		// The stored list still holds exactly the two trucks after the new launch.
		assertEquals(2, CBPreferenceManager.getBeaconList().size());
	}

	@Test
	public void scanCyclesRangeTheHeardIBeaconsNearestFirst() {
		final List<List<Beacon>> cycles = new ArrayList<List<Beacon>>();
		Cubeacon cubeacon = new Cubeacon(RuntimeEnvironment.getApplication());
		cubeacon.setRangingListener(new Cubeacon.RangingListener() {
			@Override
			public void onBeaconsDiscovered(CBRegion region, List<Beacon> beacons) {
				cycles.add(beacons);
			}
		});
		// The region requires the UUID and major 10 and accepts any minor.
		cubeacon.startRanging(new CBRegion("major10", UUID, 10, null));
		// A flags structure followed by manufacturer data whose prefix ends in 0x16 instead of
		// 0x15: fromScanRecord checks i = 0, then i = 3, where the prefix test fails; at i = 9 it
		// reads a zero length and stops, so nothing is heard.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(null, -40,
				new byte[] {2, 1, 6, 5, (byte) 0xFF, 0x4C, 0, 2, 0x16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0});
		BeaconRadio.advertise(UUID, 10, 1, -90);
		BeaconRadio.advertise(UUID, 10, 2, -70);
		BeaconRadio.advertise(UUID, 11, 3, -50);
		// Minor 1 is heard a second time; heard.remove then heard.add keeps one entry carrying the
		// latest RSSI, -60.
		BeaconRadio.advertise(UUID, 10, 1, -60);
		// The first idle ends the cycle that holds these beacons, and the second ends a cycle in
		// which nothing was heard.
		idle(1);
		idle(1);

		// Major 11 lies outside the region, leaving minor 1 at -60 ahead of minor 2 at -70.
		assertEquals(2, cycles.get(0).size());
		assertEquals(1, cycles.get(0).get(0).getMinor());
		assertEquals(-60, cycles.get(0).get(0).getRssi());
		assertEquals(2, cycles.get(0).get(1).getMinor());
		assertTrue(cycles.get(1).isEmpty());
	}
}
