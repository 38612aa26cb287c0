/*
 * Renders one data section of the nearest beacon as two parallel text columns, with keys in label
 * and values in value. The section is the section number set by PagerAdapter. updateData reads
 * MainActivity's static nearest beacon and runs from onResume and on every beacon change. Sections
 * 0 to 3 list every key of one JSON object; section 4 formats the service history entries.
 */
package com.obnono.autocar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.cubeacon.CBBeacon;

import java.text.NumberFormat;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionFragment extends Fragment {
	public static final String ARG_SECTION_NUMBER = "section_number";

	Bundle args;
	TextView label;
	TextView value;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Retaining the instance keeps the same object across configuration changes, matching the
		// instance PagerAdapter caches.
		setRetainInstance(true);

		View rootView = inflater.inflate(R.layout.fragment_section, container, false);
		
		args = getArguments();
		
		label = rootView.findViewById(R.id.label);
		label.setText("");
		value = rootView.findViewById(R.id.value);
		value.setText("");
		
		clearData();
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		updateData();
	}
	
	public void clearData() {
		label.setText("");
		value.setText("");
	}
	
	public void updateData() {
		CBBeacon beacon = MainActivity.nearestBeacon;
		
		// The views are null before onCreateView, so updates that MainActivity pushes earlier are
		// ignored.
		if (label != null && value != null) {
			if (beacon != null) {
				int position = args.getInt(ARG_SECTION_NUMBER);
				JSONObject data = null;
				
				switch (position) {
				case 0:
					data = beacon.getDataTruckSTNK();
					break;
				case 1:
					data = beacon.getDataTruckKIR();
					break;
				case 2:
					data = beacon.getDataTruckAngsuran();
					break;
				case 3:
					data = beacon.getDataTruckLain();
					break;
				case 4:
					// Both columns are built line by line here, so every label line has to stay
					// paired with a value line.
					clearData();
					
					for (int i=0; i<beacon.getDataRiwayatServis().length(); i++) {
						// Between entries the label gets a "---" line while value gets a blank
						// line, keeping the columns aligned.
						if (i > 0) {
							label.append("---\n");
							value.append("\n");
						}
						
						JSONObject item = beacon.getDataRiwayatServis().optJSONObject(i);
						label.append("Timestamp : " + "\n");
						value.append(item.optString("timestampServis") + "\n");
						label.append("Petugas : " + "\n");
						value.append(item.optString("petugasServis") + "\n");
						label.append("Keterangan : " + "\n");
						
						JSONArray keterangan = item.optJSONArray("keteranganServis");
						for (int j=0; j<keterangan.length(); j++) {
							JSONObject keteranganItem = keterangan.optJSONObject(j);
							value.append("- " + keteranganItem.optString("item") + " [" + NumberFormat.getIntegerInstance().format(keteranganItem.optInt("jumlah"))
									+ "]\n");
							
							// The first item shares the Keterangan line; each later item adds a
							// blank label line, so three items give three value lines against the
							// heading plus two blanks.
							if (j > 0) {
								label.append("\n");
							}
						}
					}
					// Returns early because section 4 has no single data object for the generic
					// listing below.
					return;
				default:
					break;
				}
				
				if (data != null) {
					clearData();
					
					Iterator<String> iterator = data.keys();
					while(iterator.hasNext()) {
						String key = iterator.next();
						String s = data.optString(key);
						
						label.append(Utils.uppercaseFirstLetter(key) + " : " + "\n");
						
						// For an alamat key the label column gets one extra blank line while the
						// value column gets none.
						if (key.equalsIgnoreCase("alamat")) {
							label.append("\n");
						}
						
						value.append(s + "\n");
					}
					
				} else {
					// A missing section object empties both columns.
					clearData();
				}
				
			} else {
				clearData();
			}
		}
	}
}
