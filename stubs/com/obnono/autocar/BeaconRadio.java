package com.obnono.autocar;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE radio, which is not rebuilt here: plays an iBeacon by handing its
 * advertisement, with an RSSI, to every scan callback registered with Robolectric's adapter.
 */
public class BeaconRadio {
	public static void advertise(String proximityUUID, int major, int minor, int rssi) {
		UUID uuid = UUID.fromString(proximityUUID);
		// flags, then the manufacturer data: 4C 00 02 15, UUID, major, minor, RSSI at one metre
		byte[] record = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15})
				.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
				.putShort((short) major).putShort((short) minor).put((byte) -59).array();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			callback.onLeScan(null, rssi, record);
		}
	}
}
