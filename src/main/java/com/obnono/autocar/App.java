/*
 * Initializes the Parse client and then the beacon library, with debug logging, when the
 * application process starts.
 */
package com.obnono.autocar;

import android.app.Application;

import com.obnono.cubeacon.CBApp;
import com.parse.Parse;

public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		
		CBApp.setup(this);
		CBApp.enableDebugLogging();
	}
}
