package com.blogspot.fentevo.gps.location.saver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the app as the launcher does and hands it GPS fixes as the device would.
 * The app keeps its state in static fields, so each start clears what a previous test left.
 */
final class AppDriver
{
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
		LocationState.endLocation = null;
		MainActivity.activity = null;
		MainActivity.lastUpdateTime = null;
		MainActivity.SavePositionFragment.currentLocation = null;
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** Hands the app a GPS fix; a time of 0 takes the current time. */
	static Location fix(double latitude, double longitude, float accuracy, float speed, double altitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setSpeed(speed);
		location.setAltitude(altitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		return location;
	}
}
