/*
 * Counts the app's started activities through the activity lifecycle callbacks and tells its
 * listeners when that count first rises to one (foreground) and when it falls back to zero
 * (background). Calls to get(), isForeground() and isBackground() read the static instance, so
 * init() must run first; before that get() returns null and both checks return false. A listener
 * list is kept per instance, so listeners added before a later init() stay on the older instance.
 */
package com.obnono.cubeacon;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks whether any activity of the app is started. Before the first activity starts, the app is
 * neither foreground nor background.
 */
class Foreground implements Application.ActivityLifecycleCallbacks {

	interface Listener {
		void onBecameForeground();

		void onBecameBackground();
	}

	private static Foreground instance;

	private final List<Listener> listeners = new ArrayList<Listener>();
	/**
	 * When one activity opens another, Android starts the new one before stopping the old one, so
	 * the count goes 1, 2, 1 and no background event fires in between.
	 */
	private int startedActivities = 0;
	/**
	 * Tells "no activity started yet" apart from "all activities stopped", so that isBackground()
	 * is false at launch.
	 */
	private boolean everStarted = false;

	/**
	 * Registers a new instance on the application; it replaces the one that get() returns.
	 */
	static void init(Application application) {
		instance = new Foreground();
		application.registerActivityLifecycleCallbacks(instance);
	}

	static Foreground get() {
		return instance;
	}

	static boolean isForeground() {
		return instance != null && instance.startedActivities > 0;
	}

	static boolean isBackground() {
		return instance != null && instance.everStarted && instance.startedActivities == 0;
	}

	void addListener(Listener listener) {
		listeners.add(listener);
	}

	void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		everStarted = true;
		if (++startedActivities == 1) {
			// Iterates over a copy so a listener may add or remove listeners while being notified
			// without breaking the loop.
			for (Listener listener : new ArrayList<Listener>(listeners)) {
				listener.onBecameForeground();
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Only the step from one to zero notifies, so stopping one of two started activities
		// reports nothing.
		if (--startedActivities == 0) {
			for (Listener listener : new ArrayList<Listener>(listeners)) {
				listener.onBecameBackground();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
