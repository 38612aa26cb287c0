package com.obnono.autocar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The phone's install-time grant of the manifest's permissions, which Robolectric leaves out;
 * Robolectric uses this application in place of App by its name.
 */
public class TestApp extends App {
	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
		super.onCreate();
	}
}
