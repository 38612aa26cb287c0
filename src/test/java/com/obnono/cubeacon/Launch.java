/*
 * Starts the app with the server seeded and advertises the beacons from the system property once
 * per scan cycle, for three cycles. It then prints the title and, for each tab, the label and
 * value columns side by side, and renders the window to a PNG file.
 */
package com.obnono.cubeacon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.obnono.autocar.BeaconRadio;
import com.obnono.autocar.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the app on Robolectric, the phone here, with the beacons given as
 * -Dbeacons=uuid:major:minor:rssi,... advertised for a few scan cycles. Prints the screen's text
 * and saves it as target/screen.png. Run: mvn test -Dtest=Launch -Dbeacons=...
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

	@Test
	public void start() throws Exception {
		seedServer();
		launch();
		String beacons = System.getProperty("beacons", "");
		// With no beacons property the loop is skipped and the app shows what it shows with
		// nothing heard.
		for (int cycle = 0; cycle < 3 && !beacons.isEmpty(); cycle++) {
			for (String beacon : beacons.split(",")) {
				// Each entry must have four colon-separated fields with integer major, minor and
				// RSSI, or the test throws.
				String[] field = beacon.split(":");
				BeaconRadio.advertise(field[0], Integer.parseInt(field[1]), Integer.parseInt(field[2]),
						Integer.parseInt(field[3]));
			}
			// Each idle(1) ends one scan cycle, so the three passes give ranging three rounds of
			// sightings.
			idle(1);
		}

		System.out.println("\n" + title());
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			System.out.println("\n[" + tabs.getTabAt(i).getText() + "]");
			String[] columns = tab(i);
			String[] labels = columns[0].split("\n");
			String[] values = columns[1].split("\n");
			// The row count follows the longer column, and the shorter column is padded with
			// blanks.
			for (int line = 0; line < Math.max(labels.length, values.length); line++) {
				// Labels are left-aligned in 16 characters so the values start in one column.
				System.out.printf("%-16s%s%n", line < labels.length ? labels[line] : "",
						line < values.length ? values[line] : "");
			}
		}

		// Tab 0 is selected again so the saved picture shows the first tab and not the last one
		// printed.
		tab(0);
		View screen = activity.getWindow().getDecorView();
		// NATIVE graphics mode lets Robolectric draw real pixels into this bitmap, which is as
		// large as the decor view.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target directory does not exist.
		FileOutputStream png = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
	}
}
