/*
 * Sets up each test's app state and feeds it simulated GPS fixes through Robolectric's location
 * manager shadow. start resets static fields and builds MainActivity. fix ages stored rows,
 * advances a private clock and delivers a location. tap and optionsTab reach the options rows and
 * report which screen a row started.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: starts the app as the launcher does and hands it GPS fixes as the device would.
 * The app keeps its state in static fields, so each start clears what a previous test left.
 */
final class AppDriver
{
	/**
	 * Holds the controller of the last started MainActivity, for tests that drive its lifecycle
	 * further.
	 */
	static ActivityController<MainActivity> controller;

	static LocationManager locationManager()
	{
		return (LocationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.LOCATION_SERVICE);
	}

	static MainActivity start(boolean gpsOn)
	{
		LocationState.lastKnownLocation = null;
		LocationState.lastFixTime = null;
		LocationState.startLocation = null;
		LocationState.firstLocation = null;
		MainActivity.activity = null;
		MainActivity.lastUpdateTime = null;
		MainActivity.SavePositionFragment.currentLocation = null;
		// Set before the activity is built so the app sees the chosen GPS state from its first
		// start.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/**
	 * Starts at the real time when the class loads. Each fix moves it forward, so successive fixes
	 * carry rising times.
	 */
	private static long clock = System.currentTimeMillis();

	/** A GPS fix 20 s after the previous one. */
	static Location fix(double latitude, double longitude, float accuracy, float speed, double altitude)
	{
		return fix(latitude, longitude, accuracy, speed, altitude, 20);
	}

	/**
	 * Lets the given seconds pass and hands the app a GPS fix as the device would: the points the app
	 * stored (dated by the wall clock) are dated back as much, the map's redraw slot is free again,
	 * and the fix carries the later device time (the host drops fixes closer than the asked interval).
	 */
	static Location fix(double latitude, double longitude, float accuracy, float speed, double altitude,
		int seconds)
	{
		// Subtracts seconds * 1000 from every row's dateAsNumber; e.g. 20 s moves each stored
		// point 20000 ms into the past.
		MainActivity.positionDatabase.getWritableDatabase().execSQL(
			"UPDATE NewsArticles SET dateAsNumber = dateAsNumber - ?", new Object[] {seconds * 1000L});
		MainActivity.lastUpdateTime = null;
		clock += seconds * 1000L;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setSpeed(speed);
		location.setAltitude(altitude);
		location.setTime(clock);
		// Elapsed realtime in nanoseconds is the same clock times 1,000,000, so both time fields
		// of the fix agree.
		location.setElapsedRealtimeNanos(clock * 1000000L);
		shadowOf(locationManager()).simulateLocation(location);
		// Runs the listeners the simulated location queued before the fix is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return location;
	}

	/** Selects the third tab as a user would and returns its options fragment. */
	static MainActivity.OptionsFragment optionsTab(MainActivity main)
	{
		main.getActionBar().setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : main.getFragmentManager().getFragments())
			if (fragment instanceof MainActivity.OptionsFragment)
				return (MainActivity.OptionsFragment) fragment;
		// Returns null when the tab holds no options fragment.
		return null;
	}

	/** Taps a row of the options tab and returns the next screen it started (earlier starts are dropped). */
	static Intent tap(MainActivity main, String key)
	{
		while (shadowOf(main).getNextStartedActivity() != null);
		// Clears recorded dialogs so a caller's latest-dialog lookup finds only what this tap
		// opened.
		ShadowAlertDialog.reset();
		Preference row = optionsTab(main).findPreference(key);
		// Calls the row's click listener directly; a missing key, or a row without a listener,
		// throws NullPointerException.
		row.getOnPreferenceClickListener().onPreferenceClick(row);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the tap started no screen, which ErrorReportTest relies on.
		return shadowOf(main).getNextStartedActivity();
	}
}
