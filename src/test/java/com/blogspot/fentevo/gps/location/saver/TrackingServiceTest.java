/*
 * Robolectric tests of how recording passes between the main screen's location listener and
 * GPSTrackingService. recordAndLeave starts a track with two fixes one STEP apart, pauses and
 * stops the screen, and returns the last GPSTrackingService intent the screen started. Each test
 * then builds the service from that intent, feeds more fixes through AppDriver.fix, and checks the
 * stored row count, the notification and the preferences.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest
{
	private static final double LAT = 59.91273;
	private static final double LON = 10.74609;
	/** About 33 m of latitude. */
	private static final double STEP = 0.0003;

	private static int points()
	{
		return MainActivity.positionDatabase.countPositions();
	}

	private static List<Notification> notifications()
	{
		return shadowOf((NotificationManager) MainActivity.activity.getSystemService(Context.NOTIFICATION_SERVICE))
			.getAllNotifications();
	}

	/** Records a track of two points and leaves the screen; returns the service the screen started. */
	private static Intent recordAndLeave()
	{
		MainActivity main = AppDriver.start(true);
		// The first fix comes before the track button so the track starts from a known point; the
		// second, one STEP north, makes the second row.
		AppDriver.fix(LAT, LON, 10f, 3f, 120);
		main.findViewById(R.id.buttonTrack_id).performClick();
		AppDriver.fix(LAT + STEP, LON, 10f, 3f, 120);
		AppDriver.controller.pause().stop();
		Intent tracking = null;
		// Drains every started service and keeps the last GPSTrackingService intent, or null if
		// the screen started none.
		for (Intent started; (started = shadowOf(main).getNextStartedService()) != null;)
		{
			if (started.getComponent().getClassName().equals(GPSTrackingService.class.getName()))
			{
				tracking = started;
			}
		}
		return tracking;
	}

	@Test
	public void leavingHandsTheTrackToTheServiceAndComingBackTakesItOver()
	{
		Intent tracking = recordAndLeave();
		assertEquals(2, points());
		assertEquals(1, notifications().size());
		// Two rows one STEP apart are about 33 m, which is 0.0207 miles and is shown as 0.02.
		assertTrue(shadowOf(notifications().get(0)).getContentText().toString().startsWith("Recording, 0.02 miles"));
		ServiceController<GPSTrackingService> service = Robolectric.buildService(GPSTrackingService.class, tracking)
			.create().startCommand(0, 1);
		AppDriver.fix(LAT + 2 * STEP, LON, 10f, 3f, 120);
		AppDriver.fix(LAT + 3 * STEP, LON, 10f, 3f, 120);
		assertEquals(4, points());

		// Coming back stops the service; after destroy the notification is gone and the screen's
		// own listener stores the fifth fix.
		AppDriver.controller.start().resume();
		assertEquals(GPSTrackingService.class.getName(),
			shadowOf(MainActivity.activity).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(0, notifications().size());
		assertNotEquals("true", AppUtils.getStringPreference(MainActivity.activity, "statusTrackingServiceRunning"));
		AppDriver.fix(LAT + 4 * STEP, LON, 10f, 3f, 120);
		assertEquals(5, points());
		AppDriver.controller.pause().stop().destroy();
	}

	@Test
	public void serviceAloneStoresFixesUpdatesTheNotificationAndStopsAtTheTimeLimit()
	{
		Intent tracking = recordAndLeave();
		// The screen's own listener is taken away, so each fix reaches the service only.
		AppDriver.locationManager().removeUpdates(MainActivity.locationListener);
		// A second start command, as after a restart, keeps one listener.
		ServiceController<GPSTrackingService> service = Robolectric.buildService(GPSTrackingService.class, tracking)
			.create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, shadowOf(AppDriver.locationManager()).getLocationUpdateListeners().size());
		AppDriver.fix(LAT + 2 * STEP, LON, 10f, 3f, 120);
		assertEquals(3, points());
		// Three rows span two STEPs, about 67 m or 0.04 miles.
		assertTrue(shadowOf(notifications().get(0)).getContentText().toString().startsWith("Recording, 0.04 miles"));
		// A jump of 0.0045 degrees, about 500 m, from the last point adds no row, so the count
		// stays at 3.
		AppDriver.fix(LAT + 2 * STEP + 0.0045, LON, 10f, 3f, 120);
		assertEquals(3, points());

		// With the extra argument 6 * 3600 = 21600, this fix ends recording: one summary row is
		// written, trackingNowDbId becomes "false" and the service stops itself.
		AppDriver.fix(LAT + 3 * STEP, LON, 10f, 3f, 120, 6 * 3600);
		assertEquals("false", AppUtils.getStringPreference(MainActivity.activity, "trackingNowDbId"));
		assertEquals(1, MainActivity.positionDatabase.countTrackSummaries());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertEquals(0, notifications().size());
		AppDriver.controller.destroy();
	}

	@Test
	public void aFreshStartWhileTheServiceRecordsKeepsTheTrack()
	{
		recordAndLeave();
		// The process is gone; the app starts again from the launcher.
		AppDriver.locationManager().removeUpdates(MainActivity.locationListener);
		// A fresh screen start stops the running service but keeps trackingNowDbId "true", so the
		// next fix is stored as the third row.
		MainActivity main = AppDriver.start(true);
		assertEquals(GPSTrackingService.class.getName(),
			shadowOf(main).getNextStoppedService().getComponent().getClassName());
		AppDriver.fix(LAT + 2 * STEP, LON, 10f, 3f, 120);
		assertEquals("true", AppUtils.getStringPreference(main, "trackingNowDbId"));
		assertEquals(3, points());
		AppDriver.controller.pause().stop().destroy();
	}
}
