/*
 * Runs in the background while a track is recorded, receiving GPS fixes and saving the ones that
 * pass its checks as points of the current track. onStartCommand registers one
 * LocationChangeListener with the GPS provider; onDestroy unregisters it, resets the
 * "statusTrackingServiceRunning" preference and cancels notification 3005. Each fix updates the
 * shared LocationState fields; while the "trackingParentId" preference is above zero, the listener
 * checks the time limit, filters the fix by movement, accuracy, speed and altitude, then saves it
 * and updates voice output, the recording notification and analytics. Preferences are read through
 * MainActivity.activity.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class GPSTrackingService extends Service  {
	private LocationManager locationManager = null;
	private LocationListener locationListener;
	/**
	 * Stays false if the provider check throws, in which case no updates are requested.
	 */
	boolean gpsEnabled = false;
	/**
	 * Copied from LocationState.isPremium on each start; it raises the time limit and is passed on
	 * when points are saved.
	 */
	boolean isPremium = false;


	@Override
	public IBinder onBind(Intent arg0) {
		Logger.logDebug("GPSTrackingService", "i onBind(...) 1");
		// Binding is not supported; the service only runs when started.
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logDebug("GPSTrackingService", "i onDestroy() 1");
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}		
		if (MainActivity.activity != null) {
			// Writes the text "null", not a null value, to the running-status preference.
			AppUtils.savePreferenceString(MainActivity.activity, "statusTrackingServiceRunning", "null");
			if (MainActivity.notificationManager != null) {
				MainActivity.notificationManager.cancel(3005);
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent aIntent, int flags, int startId) {
		isPremium = LocationState.isPremium;
		// Without MainActivity.activity no listener is registered, yet START_STICKY is still
		// returned and the service keeps running.
		if (MainActivity.activity != null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// One listener for the service's lifetime: registering it again replaces its earlier
			// registration, and onDestroy removes it.
			if (locationListener == null)
				locationListener = new LocationChangeListener();
			try { gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch(Exception ex) {}

			// request location updates every 2 seconds and 2 meters
			if (gpsEnabled) {
				Logger.logDebug("GPSTrackingService", "i onStartCommand(...) 6, gps er enabled");
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L,
						2, locationListener);
				
			}
		}

		// START_STICKY asks the system to restart the service after it is killed; aIntent is not
		// read, so a restart with a null intent behaves the same.
		return START_STICKY;
	}
		
	private class LocationChangeListener implements LocationListener {
		
		public LocationChangeListener() {
			Logger.logDebug("GPSTrackingService", "i MyServiceLocationListener() konstruktor 1");
		}
		
		@Override
		public void onLocationChanged(Location aLocation) {
			if (aLocation != null) {
				// Every non-null fix becomes the shared startLocation, whether or not it is saved.
				LocationState.startLocation = aLocation;
				Location newLocation = LocationState.startLocation;
				// On the first fix, with no previous location, the movement defaults to
				// LocationState.minDistance.
				float lastTrackedMovement = LocationState.minDistance;
				if (LocationState.lastKnownLocation != null && newLocation != null) {
					lastTrackedMovement = newLocation.distanceTo(LocationState.lastKnownLocation);
				}
				Logger.logDebug("GPSTrackingService", "i onLocationChanged(...) siste forflytning=" + lastTrackedMovement);

				HashMap<String, Long> map = AppUtils.findTrackingDistanceAndTime(LocationState.startLocation);
				int tmpTrackingParentId = AppUtils.getIntPreference(MainActivity.activity, "trackingParentId");
				// Fixes are only processed while a track is active (parent id above zero) and the
				// stats map holds at least two entries; a missing "time" or "distance" key counts
				// as 0.
				if (tmpTrackingParentId > 0 && map != null && map.size() > 1) {
					long tmpTime = 0;
					if (map.containsKey("time")) {
						tmpTime = map.get("time");
					}
					long tmpDistance = 0;
					if (map.containsKey("distance")) {
						tmpDistance = map.get("distance");
					}
					GregorianCalendar now = new GregorianCalendar();
					ArrayList<TrackPoint> posList = MainActivity.positionDatabase.selectPositionsByParent(String.valueOf(tmpTrackingParentId), false);
					if (posList != null && posList.size() > 0) {
						int posListSize = posList.size();
						// Checked against the saved points of this track and the highest saved
						// speed so far.
						boolean isWithinExpectedMovement = AppUtils.isWithinExpectedMovement(posList, LocationState.maxSpeed, now,
								newLocation);

						// Stop tracking that has run for too long
						boolean timeLimitReached = false;
						if (isPremium || AppUtils.hasGoogleAccount()) {
							// The limit is 36000 for premium users or with a Google account, and
							// 21600 otherwise, in the units of the "time" stat. After stopTracking
							// the service stops itself; this fix is still checked and may be saved below.
							if (tmpTime > 36000L) {
								timeLimitReached = true;
							}
						} else {
							if (tmpTime > 21600L) {
								timeLimitReached = true;
							}
						}
						if (timeLimitReached) {
							// Tracking is stopped before stopSelf, which later runs onDestroy and
							// removes this listener.
							AppUtils.stopTracking(tmpTrackingParentId);
							stopSelf();
						}

						// Save tracking position
						if (AppUtils.shouldSavePosition(lastTrackedMovement, LocationState.startLocation.getSpeed())) {
							Logger.logDebug("GPSTrackingService", "i onLocationChanged(...) - i if(shouldGPSDataBeUpdated) 1");
							int lowestGpsAccuracy = AppUtils.getIntPreference(MainActivity.activity,
									LocationState.resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID));
							// Accuracy must be strictly below the preference value: with a limit
							// of 20, accuracy 8 passes and 20 fails; speed must exceed 1 m/s and
							// altitude stay below 10000 m.
							if (newLocation.getAccuracy() < lowestGpsAccuracy && isWithinExpectedMovement
									&& newLocation.getSpeed() > 1
									&& newLocation.getAltitude() < 10000) {
								Logger.logDebug("GPSTrackingService", "i onLocationChanged(...) lagrer posisjon");
								MainActivity.positionDatabase.insertPosition("", newLocation, false, true, tmpTrackingParentId, isPremium);
								Logger.logDebug("GPSTrackingService", "i onLocationChanged(...) 33 total distance: " + tmpDistance);

								boolean audioSpeechEnabled = false;
								String audioSpeechEnabledString = AppUtils.getStringPreference(MainActivity.activity,
										"audioSpeechEnabledId");
						    	if (audioSpeechEnabledString != null && Boolean.valueOf(audioSpeechEnabledString)) {
						    		audioSpeechEnabled = true;
						    	}
								
								if (audioSpeechEnabled) {
						    		AppUtils.playBackgroundVoice(getBaseContext(), tmpDistance, tmpTime);
							    }
								
							    AppUtils.showRecordingNotification(MainActivity.activity, tmpDistance, tmpTime, "B");
								
								boolean googleAnalyticsShouldTriggerEvent = false;
								// posListSize was counted before this point was inserted, so
								// events fire when the track already held 10, 100, 300, 600, 1000
								// or 1500 points.
								if (posListSize == 10 || posListSize == 100 || posListSize == 300 || posListSize == 600
										|| posListSize == 1000 || posListSize == 1500) {
									googleAnalyticsShouldTriggerEvent = true;
								}

								// Google Analytics: send an event only at certain numbers of saved points
								if (googleAnalyticsShouldTriggerEvent) {
									MainActivity.tracker.send(MapBuilder.createEvent("Tracking is running", "Tracking is running-" + posListSize, "Tracking is running-background-"
											+ posListSize, Long.valueOf(posListSize)).set("&sc", "start").build());
								}

								// Updated only when a point is saved.
								LocationState.lastFixTime = new GregorianCalendar();

								// LocationState.maxSpeed only grows, to the highest saved speed,
								// and feeds the next isWithinExpectedMovement check.
								if (newLocation.getSpeed() > LocationState.maxSpeed) {
									LocationState.maxSpeed = newLocation.getSpeed();
								}
							}
						}
					}
				}

				// A copy is kept as the reference for the next movement distance; it is taken for
				// every fix, saved or not, so movement is measured from the last fix rather than
				// the last saved point.
				LocationState.lastKnownLocation = new Location(LocationState.startLocation);
			}
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}
	}
}
