/*
 * Records tracks by feeding location readings through AppDriver.fix and pressing the save tab's
 * track button. It then checks the stored points, the live distance and time, the map path, voice
 * milestones and the stored track summary. Judging by the totals, each reading comes 20 s after
 * the previous one: three readings give 0:01:00 and four give 80 s. MainActivity.positionDatabase
 * is the shared store read by points and pointsOf, and the trackingParentId preference tells
 * tracks apart.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class RecordTrackTest
{
	private static final double LAT = 59.91273;
	private static final double LON = 10.74609;
	/** About 33 m of latitude. */
	private static final double STEP = 0.0003;

	private static String text(MainActivity main, int id)
	{
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static int points()
	{
		return MainActivity.positionDatabase.countPositions();
	}

	@After
	public void leave()
	{
		AppDriver.controller.pause().stop().destroy();
	}

	@Test
	public void recordButtonStoresTheTrackAndStopStoresItsSummary()
	{
		MainActivity main = AppDriver.start(true);
		// Voice feedback is on with a 50 m trigger, so passing 50 m starts the sound service with
		// a milestone.
		AppUtils.savePreferenceString(main, "audioSpeechEnabledId", "true");
		AppUtils.savePreferenceInt(main, "audioSpeechChoosenDistanceTriggerId", 50);
		AppDriver.fix(LAT, LON, 10f, 3f, 120);
		// Empties the started-service queue, so every service read later comes from the recording.
		while (shadowOf(main).getNextStartedService() != null)
		{
		}
		// Starting stores the current reading as the first point and starts the sound service with
		// an int distance of 0; no other service starts.
		main.findViewById(R.id.buttonTrack_id).performClick();
		assertEquals(main.getString(R.string.StopTracking), text(main, R.id.buttonTrack_id));
		assertEquals(1, points());
		Intent voice = shadowOf(main).getNextStartedService();
		assertEquals(BackgroundSoundService.class.getName(), voice.getComponent().getClassName());
		assertEquals(0, voice.getIntExtra("distanceInMeter", -1));
		assertEquals(null, shadowOf(main).getNextStartedService());

		// Three steps north, about 100 m in all, each 10 m higher: 130, 140, 150.
		for (int i = 1; i <= 3; i++)
		{
			AppDriver.fix(LAT + i * STEP, LON, 10f, 3f, 120 + i * 10);
		}
		assertEquals(4, points());
		// About 100 m in 60 s, shown in the default unit (miles).
		assertEquals("Distance(miles)", text(main, R.id.saveFragment_textview_distanceHeader_id));
		// About 100 m / 1609.34 ≈ 0.062 miles, shown as 0.06.
		assertEquals("0.06", text(main, R.id.saveFragment_textview_trackingTotalMeters_id));
		assertEquals("0:01:00", text(main, R.id.saveFragment_textview_trackingTotalTime_id));
		MapView map = (MapView) main.findViewById(R.id.mapview);
		// The path is drawn from the points stored before this fix.
		assertEquals(3, ((PathOverlay) map.getOverlays().get(0)).getNumberOfPoints());
		// Keeps the last service started. Its distance arrives as the string "50", unlike the int
		// 0 of the first start.
		Intent milestone = null;
		for (Intent started; (started = shadowOf(main).getNextStartedService()) != null;)
		{
			milestone = started;
		}
		assertEquals("50", milestone.getStringExtra("distanceInMeter"));

		// A fourth step at speed 2 and altitude 100, then stop. The summary holds 4 × 33.4 ≈ 133
		// m, 4 × 20 = 80 s, a top speed of 3, a highest altitude of 150 and a lowest of 100.
		AppDriver.fix(LAT + 4 * STEP, LON, 10f, 2f, 100);
		main.findViewById(R.id.buttonTrack_id).performClick();
		assertEquals(main.getString(R.string.StartTracking), text(main, R.id.buttonTrack_id));
		assertEquals("false", AppUtils.getStringPreference(main, "trackingNowDbId"));
		assertEquals(6, points());
		TrackSummary summary = MainActivity.positionDatabase.getTrackSummaryByParentId(
			AppUtils.getIntPreference(main, "trackingParentId"));
		assertEquals(133, summary.getMeters(), 1);
		assertEquals(80, summary.getTotalTime(), 1);
		assertEquals(3, summary.getMaxSpeed());
		assertEquals(150, summary.getHighestBase());
		assertEquals(100, summary.getLowestBase());
	}

	/**
	 * Points of one track, looked up by the parent id passed as a string.
	 */
	private static int pointsOf(int track)
	{
		return MainActivity.positionDatabase.selectPositionsByParent(String.valueOf(track), false).size();
	}

	@Test
	public void autoStartBeginsANewTrackOnTheFirstGoodFix()
	{
		MainActivity main = AppDriver.start(true);
		AppDriver.fix(LAT, LON, 10f, 3f, 120);
		main.findViewById(R.id.buttonTrack_id).performClick();
		AppDriver.fix(LAT + STEP, LON, 10f, 3f, 120);
		main.findViewById(R.id.buttonTrack_id).performClick();
		// A finished two-point track, whose id and size must stay untouched by the auto-started
		// one.
		int earlier = AppUtils.getIntPreference(main, "trackingParentId");
		int earlierPoints = pointsOf(earlier);
		AppDriver.controller.pause().stop().destroy();

		main = AppDriver.start(true);
		((CheckBox) main.findViewById(R.id.saveFragment_startTracking_checkbox_id)).setChecked(true);
		// With auto-start checked, a reading at 45 m accuracy starts nothing. The next at 12 m
		// starts recording at once, and one more reading gives the new track two points.
		AppDriver.fix(LAT + 0.01, LON, 45f, 3f, 120);
		assertEquals("false", AppUtils.getStringPreference(main, "trackingNowDbId"));
		AppDriver.fix(LAT + 0.01 + STEP, LON, 12f, 3f, 120);
		assertEquals("true", AppUtils.getStringPreference(main, "trackingNowDbId"));
		AppDriver.fix(LAT + 0.01 + 2 * STEP, LON, 12f, 3f, 120);
		assertEquals(2, pointsOf(AppUtils.getIntPreference(main, "trackingParentId")));
		assertEquals(earlierPoints, pointsOf(earlier));
	}

	@Test
	public void onlyPlausibleMovingAccurateFixesBecomeTrackPoints()
	{
		MainActivity main = AppDriver.start(true);
		AppDriver.fix(LAT, LON, 10f, 3f, 120);
		main.findViewById(R.id.buttonTrack_id).performClick();
		// Two good readings give two points. Each of the next four differs in one way and none is
		// stored: a 500 m jump, accuracy 40, speed 1, altitude 10000.
		AppDriver.fix(LAT + STEP, LON, 10f, 3f, 120);
		assertEquals(2, points());
		// 500 m in 20 s is more than twice the fastest speed so far (5 m/s) allows.
		AppDriver.fix(LAT + STEP + 0.0045, LON, 10f, 3f, 120);
		AppDriver.fix(LAT + 2 * STEP, LON, 40f, 3f, 120);
		AppDriver.fix(LAT + 3 * STEP, LON, 10f, 1f, 120);
		AppDriver.fix(LAT + 4 * STEP, LON, 10f, 3f, 10000);
		assertEquals(2, points());
		// A plain reading afterwards is accepted, giving three points.
		AppDriver.fix(LAT + 5 * STEP, LON, 10f, 3f, 120);
		assertEquals(3, points());
	}

	@Test
	public void theVoiceSpeaksTheMilestone()
	{
		MainActivity main = AppDriver.start(true);
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		Intent voice = new Intent(main, BackgroundSoundService.class);
		voice.putExtra("distanceInMeter", "2000");
		voice.putExtra("timeInSeconds", "754");
		ServiceController<BackgroundSoundService> service = Robolectric.buildService(BackgroundSoundService.class, voice)
			.create().startCommand(0, 1);
		// onInit(0) reports success, and the service then speaks: 2000 m / 1609.34 ≈ 1.24 miles,
		// and 754 s = 12 min 34 s.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(0);
		assertEquals("1.24 miles in 12 minutes, 34 seconds",
			shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		// The service waits for the utterance to finish, without holding up the main thread.
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// With nautical miles chosen, the same 2000 m becomes 2000 / 1852 ≈ 1.08 nautical miles.
		AppUtils.savePreferenceString(main, main.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID),
			main.getString(R.string.DISTANCE_UNITS_AS_NAUTICAL_MILES_DB_ID));
		Robolectric.buildService(BackgroundSoundService.class, voice).create().startCommand(0, 1);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(0);
		assertEquals("1.08 nautical miles in 12 minutes, 34 seconds",
			shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void theTrackingClockCarriesWholeMinutesAndHours()
	{
		AppDriver.start(true);
		// Seconds are formatted as h:mm:ss. 60 s carries to a whole minute, and 3725 = 3600 + 120
		// + 5 gives 1:02:05.
		assertEquals("0:00:59", AppUtils.formatClock(59));
		assertEquals("0:01:00", AppUtils.formatClock(60));
		assertEquals("1:00:00", AppUtils.formatClock(3600));
		assertEquals("1:02:05", AppUtils.formatClock(3725));
	}
}
