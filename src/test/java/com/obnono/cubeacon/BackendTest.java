/*
 * Runs the app against the Parse server: the first launch downloads the trucks while the splash
 * shows, the downloaded trucks are then ranged, an empty server is asked only once, and ParseCloud
 * uploads every truck of BeaconTruck.json. Most tests call seedServer() first, because
 * anEmptyServerIsAskedOnce deletes every truck and JUnit fixes no test order.
 */
package com.obnono.cubeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import com.obnono.autocar.ParseCloud;
import com.obnono.autocar.R;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests that reach the Parse Server at http://localhost:1337/parse.
 */
public class BackendTest extends AppTestBase {

	@Test
	public void firstLaunchDownloadsTheTrucksBehindTheSplash() throws Exception {
		seedServer();
		create();
		// The tabs do not exist yet because the splash stays up until show() runs the refresh
		// task.
		assertNull(activity.findViewById(R.id.tabs));
		show();

		TabLayout tabs = activity.findViewById(R.id.tabs);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTabAt(i).getText().toString());
		}
		// The five section tabs appear in this order once the download is done.
		assertEquals("[Data STNK, Data KIR, Angsuran, Lain-lain, Riwayat Servis]", titles.toString());
		// Each server row becomes exactly one stored beacon string.
		assertEquals(countServerTrucks(), CBPreferenceManager.getBeaconList().size());
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertTrue(toolbar.getMenu().findItem(R.id.refresh_locate).getActionView() instanceof ProgressBar);
	}

	@Test
	public void firstLaunchRangesTheDownloadedTrucks() throws Exception {
		seedServer();
		launch();
		// One scan cycle in which minor 1 is heard at -60 dBm, which is enough to make it the
		// nearest truck.
		cycle(1, -60);
		assertEquals("B 9012 KXA", title());
		assertTrue(tab(0)[1].contains("PT Sinar Jaya"));
	}

	@Test
	public void anEmptyServerIsAskedOnce() throws Exception {
		// Rows are deleted one at a time until the count reaches zero.
		while (countServerTrucks() > 0) {
			ParseQuery.getQuery("BeaconTruck").getFirst().delete();
		}
		launch();
		assertNotNull(activity.findViewById(R.id.tabs));
		// An empty answer still builds the tabs, and no further refresh task is left queued.
		assertFalse(tasks.hasQueuedTasks());
	}

	@Test
	public void initBeaconTruckDataUploadsEveryTruck() throws Exception {
		// Only rows created after this moment match, so trucks left over from earlier seeding are
		// not counted.
		final ParseQuery<ParseObject> query = ParseQuery.getQuery("BeaconTruck").whereGreaterThan("createdAt", new Date());
		final JSONArray trucks = trucks();
		ParseCloud.initBeaconTruckData(RuntimeEnvironment.getApplication(), null);
		// waitFor gives up after 300 polls of about 100 ms each without failing, so a slow upload
		// shows up in the assertion below.
		waitFor(() -> query.count() >= trucks.length());

		List<String> expected = new ArrayList<String>();
		List<String> uploaded = new ArrayList<String>();
		for (int i = 0; i < trucks.length(); i++) {
			expected.add(summary(trucks.getJSONObject(i).getJSONObject("dataBeacon"),
					trucks.getJSONObject(i).getJSONObject("dataTruckSTNK"),
					trucks.getJSONObject(i).getJSONArray("dataRiwayatServis"),
					trucks.getJSONObject(i).getString("petugasLastCheck")));
		}
		for (ParseObject row : query.find()) {
			uploaded.add(summary(row.getJSONObject("dataBeacon"), row.getJSONObject("dataTruckSTNK"),
					row.getJSONArray("dataRiwayatServis"), row.getString("petugasLastCheck")));
		}
		// Both lists are sorted so that the comparison does not depend on the order in which
		// find() returns the rows.
		Collections.sort(expected);
		Collections.sort(uploaded);
		assertEquals(expected, uploaded);
	}

	/**
	 * Builds one comparable string per truck from the fields that the upload must carry over, and
	 * fails at once if a row has no STNK object.
	 */
	private static String summary(JSONObject dataBeacon, JSONObject stnk, JSONArray riwayat, String petugas) {
		assertNotNull(stnk);
		return dataBeacon.optString("UUID") + dataBeacon.optInt("minor") + stnk.optString("TNKB")
				+ stnk.optString("alamat") + riwayat.length() + petugas;
	}
}
