package com.obnono.cubeacon;

import android.app.Application;
import android.content.Context;

class CBAppLogic {
	/**
	 * Inits Foreground on the application. The listener returned ranges and monitors while the app
	 * is in the foreground; in the background ranging stops and monitoring goes on.
	 */
	static Foreground.Listener initBackgroundOrForegroundChecker(Context context) {
		Foreground.init((Application) context.getApplicationContext());

		return new Foreground.Listener() {
			@Override
			public void onBecameForeground() {
				CBAppLogger.d("Became foreground: ranging and monitoring");
				CBApp.getInstance().cubeacon.startRanging(CBApp.getInstance().regionRanging);
				CBApp.getInstance().cubeacon.startMonitoring(CBApp.getInstance().regionMonitoring);
			}

			@Override
			public void onBecameBackground() {
				CBAppLogger.d("Became background: monitoring only");
				CBApp.getInstance().cubeacon.stopRanging();
			}
		};
	}
}
