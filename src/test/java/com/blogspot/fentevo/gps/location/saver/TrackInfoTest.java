/*
 * Opens TrackInfoActivity for recorded or directly stored tracks and for single positions, and
 * checks the summary texts in the units stored as preferences, the calories line, and each entry
 * of the action bar list. Unit choices are saved with setUnit before the screen opens. Tests that
 * need more data than the record button can produce write summaries or point rows into the
 * database directly. Each action bar entry is picked with choose, and its outcome is read from the
 * started intent, a dialog, the database or the activity's result.
 */
package com.blogspot.fentevo.gps.location.saver;

import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.choose;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.click;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.dialog;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.open;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.recordTrack;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.text;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The track info summary and its action bar list. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
	/**
	 * Both the preference key and the chosen unit are string resources, looked up by id.
	 */
	private static void setUnit(MainActivity main, int key, int unit)
	{
		AppUtils.savePreferenceString(main, main.getString(key), main.getString(unit));
	}

	@Test
	public void summaryShowsTheRecordedTrackInTheChosenUnit() throws Exception
	{
		MainActivity main = AppDriver.start(true);
		setUnit(main, R.string.CHOOSEN_DISTANCE_UNIT_DB_ID, R.string.DISTANCE_UNITS_AS_METERS_AND_KM_DB_ID);
		recordTrack(main, 59.92, 10.75);
		TrackInfoActivity info = open(main, 0);

		// The first parent row, whose index keys its summary and whose timestamp is the track's
		// start.
		TrackPoint start = MainActivity.positionDatabase.getAllParentPositions().get(0);
		TrackSummary summary = MainActivity.positionDatabase.getTrackSummaryByParentId(start.getIndex());
		int meters = summary.getMeters(), seconds = summary.getTotalTime();
		// More than 20 m comes from the 0.00025-degree step; the duration depends on how long
		// recording took.
		assertTrue(meters > 20 && seconds >= 3);
		View screen = info.getWindow().getDecorView();
		// The start time is stored as a millisecond string and shown with a full date and a medium
		// time.
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM)
			.format(new Date(Long.valueOf(start.getTimestamp()))), text(screen, R.id.timeandDate_textView_trackInfo));
		assertEquals("Distance (km)", text(screen, R.id.activity_track_info_textview_distanceHeader_id));
		assertEquals(String.format("%.2f", meters / 1000f), text(screen, R.id.activity_track_info_textview_trackingTotalMeters_id));
		// The expected format assumes the track lasted under a minute, for example 5 s shows as
		// 0:00:05.
		assertEquals(String.format("0:00:%02d", seconds), text(screen, R.id.activity_track_info_textview_trackingTotalTime_id));
		assertEquals("Min/km", text(screen, R.id.activity_track_info_textview_PaceHeader_id));
		// Pace in minutes per km: for example, 5 s over 27 m gives 5 / 0.027 / 60 ≈ 3.1.
		assertEquals(String.format("%.1f", seconds / (meters / 1000.0) / 60), text(screen, R.id.activity_track_info_textview_paceTime_id));
		// A stored top speed of 8 m/s gives 8 × 3.6 = 28.8, shown cut to 28 km/h, and 17.9 mph,
		// with the raw 8 in brackets.
		assertTrue(text(screen, R.id.speed_textView_trackInfo).startsWith("Max: 28 km/h / " + String.format("%.1f", 17.9) + " mph (8)\nAvg: "));
		// The maximum and minimum altitudes come straight from the two fixes.
		assertEquals("Max altitude: 110 m\nMin altitude: 100 m", text(screen, R.id.altitude_textView_trackInfo));
		// With no type chosen the activity reads Other, and the calories line stays hidden.
		assertEquals("Activity: Other", text(screen, R.id.activityType_textView_trackInfo));
		assertEquals("#: 3", text(screen, R.id.misc_textView_trackInfo));
		assertEquals(View.GONE, visibility(screen, R.id.calories_textView_trackInfo));
		MapView map = (MapView) info.findViewById(R.id.mapview_trackInfo);
		// The map's first overlay is the track path, with one entry per stored point.
		assertEquals(3, ((PathOverlay) map.getOverlays().get(0)).getNumberOfPoints());
	}

	@Test
	public void aSinglePositionShowsItsCoordinatesAndAltitude()
	{
		MainActivity main = AppDriver.start(true);
		setUnit(main, R.string.CHOOSEN_COORDINATES_UNIT_DB_ID, R.string.COORDINATES_UNITS_AS_DEGREES_DB_ID);
		setUnit(main, R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID, R.string.ALTITUDE_UNITS_AS_FEET_DB_ID);
		AppDriver.fix(59.91273, 10.74609, 8f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		Intent row = click(main, 0);
		View screen = Robolectric.buildActivity(TrackInfoActivity.class, row).setup().get().getWindow().getDecorView();

		assertEquals("Latitude: " + AppUtils.formatCoordinate("59.91273", false) + ", Longitude: "
			+ AppUtils.formatCoordinate("10.74609", false), text(screen, R.id.speed_textView_trackInfo));
		// 120 m × 3.28084 = 393.7 ft, shown cut to 393.
		assertEquals("altitude: 393 ft", text(screen, R.id.altitude_textView_trackInfo));
		// A single position has no distance or time, so that block is hidden.
		assertEquals(View.GONE, visibility(screen, R.id.distanceAndTimeRelativeLayout));

		// Opened again after the position is gone, the screen shows no date for it.
		MainActivity.positionDatabase.getWritableDatabase().delete("NewsArticles", null, null);
		screen = Robolectric.buildActivity(TrackInfoActivity.class, row).setup().get().getWindow().getDecorView();
		assertEquals("", text(screen, R.id.timeandDate_textView_trackInfo));
	}

	@Test
	public void caloriesFollowTheActivityTypeAndTheStoredWeight()
	{
		MainActivity main = AppDriver.start(true);
		setUnit(main, R.string.CHOOSEN_DISTANCE_UNIT_DB_ID, R.string.DISTANCE_UNITS_AS_MILES_DB_ID);
		setUnit(main, R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID, R.string.ALTITUDE_UNITS_AS_FEET_DB_ID);
		setUnit(main, R.string.CHOOSEN_SPEED_UNIT_DB_ID, R.string.SPEED_AS_KNOT_DB_ID);
		AppDriver.fix(59.91273, 10.74609, 8f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		// An hour's walk of 5 km: too long to record here, so its summary is stored directly.
		int id = MainActivity.positionDatabase.getAllParentPositions().get(0).getIndex();
		// Stored summary: 5000 m in 3600 s, with 2 as the top speed and altitudes 120 and 100.
		MainActivity.positionDatabase.insertTrackSummary(new TrackSummary(id, "Walk", 5000, 3600, 1.39f, 2, 120, 100, 40, 0));
		TrackInfoActivity info = open(main, 0);
		View screen = info.getWindow().getDecorView();
		// Calories stay hidden while no weight is stored and no activity type is chosen.
		assertEquals(View.GONE, visibility(screen, R.id.calories_textView_trackInfo));
		assertEquals("Distance(miles)", text(screen, R.id.activity_track_info_textview_distanceHeader_id));
		// 5000 / 1609.344 = 3.107 miles, shown as 3.11.
		assertEquals(String.format("%.2f", 3.11), text(screen, R.id.activity_track_info_textview_trackingTotalMeters_id));
		// Pace in minutes per mile: 3600 / 3.107 / 60 ≈ 19.3.
		assertEquals(String.format("%.1f", 19.3), text(screen, R.id.activity_track_info_textview_paceTime_id));
		// 120 m and 100 m become 393 ft and 328 ft, each cut rather than rounded.
		assertEquals("Max altitude: 393 ft\nMin altitude: 328 ft", text(screen, R.id.altitude_textView_trackInfo));
		// 2 m/s × 3.6 = 7.2, shown as 7 km/h, and 2 × 1.944 = 3.89, shown as 3.9 knots.
		assertTrue(text(screen, R.id.speed_textView_trackInfo).startsWith("Max: 7 km/h / " + String.format("%.1f", 3.9) + " knots (2)"));

		// The weight is stored before the type is chosen, and choosing the type redraws the
		// calories line using it.
		AppUtils.savePreferenceFloat(main, main.getString(R.string.WEIGHT_IN_KG_DB_ID), 70f);
		choose(info, 6);
		// Item 2 of the activity type list is Walking.
		shadowOf(dialog()).clickOnItem(2);
		assertEquals("Activity: Walking", text(screen, R.id.activityType_textView_trackInfo));
		assertEquals(View.VISIBLE, visibility(screen, R.id.calories_textView_trackInfo));
		assertEquals("Calories: 257", text(screen, R.id.calories_textView_trackInfo));
	}

	@Test
	public void actionBarListMapsMailsSharesRenamesTypesAndDeletes() throws Exception
	{
		// External storage is reported as mounted so the mail entry can write its attachment
		// files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppDriver.start(true);
		recordTrack(main, 59.92, 10.75);
		TrackInfoActivity info = open(main, 0);
		String id = String.valueOf(MainActivity.positionsList.getAdapter().getItemId(0));

		// Entries 1 and 2 both open DisplayTrackMap2 for this track; entry 2 also asks for a
		// different map type.
		choose(info, 1);
		Intent map = shadowOf(info).getNextStartedActivity();
		assertEquals(DisplayTrackMap2.class.getName(), map.getComponent().getClassName());
		assertEquals(id, map.getStringExtra("trackParentId"));
		choose(info, 2);
		assertEquals("google", shadowOf(info).getNextStartedActivity().getStringExtra("mapType"));

		// The title is renamed in the database before mailing, so the subject and the KML name
		// both carry an ampersand.
		MainActivity.positionDatabase.renamePosition(MainActivity.positionDatabase.getPosition(id), "Run & walk");
		choose(info, 3);
		// The started intent is a chooser, and the mail intent sits inside it under EXTRA_INTENT.
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("GPS coordinates - Run & walk", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Lat: 59.92\nLong: 10.75\n"));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, files.size());
		String kml = new String(Files.readAllBytes(new File(files.get(0).getPath()).toPath()));
		// KML writes each point as longitude, latitude, altitude; the second point is 0.00025
		// degrees north.
		assertTrue(kml, kml.contains("10.75,59.92,100 10.75,59.92025,110"));
		// The ampersand in the title is escaped in the KML file.
		assertTrue(kml, kml.contains("<name>Run &amp; walk</name>"));
		assertTrue(new File(files.get(1).getPath()).getName().endsWith("gps_coordinates_plain_text.txt"));

		choose(info, 4);
		// The share is started from MainActivity, not from the track screen.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://maps.google.no/maps?q=59.92,10.75\n"));

		choose(info, 5);
		AlertDialog rename = dialog();
		((EditText) rename.findViewById(715510)).setText("Evening run");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The rename is applied through the main looper, so it is drained before the title is
		// read.
		SavedTracksTest.idle();
		assertEquals("Evening run", text(info.getWindow().getDecorView(), R.id.title_textView_trackInfo));
		assertEquals("Evening run", MainActivity.positionDatabase.getPosition(id).getTitle());

		choose(info, 6);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Activity: Running", text(info.getWindow().getDecorView(), R.id.activityType_textView_trackInfo));
		// Running is stored as type 501 in the summary.
		assertEquals(501, MainActivity.positionDatabase.getTrackSummaryByParentId(Integer.valueOf(id)).getType());

		choose(info, 7);
		assertTrue(info.isFinishing());
		// Delete only finishes with a result; MainActivity removes the row when it receives this
		// id with delete set to true.
		assertEquals(id, shadowOf(info).getResultIntent().getStringExtra("parentId"));
		assertEquals("true", shadowOf(info).getResultIntent().getStringExtra("delete"));
	}

	@Test
	public void aLongTrackIsMailedInThreeKmlParts() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppDriver.start(true);
		AppDriver.fix(59.91273, 10.74609, 8f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		// 2500 points, over an hour of cycling: too many to record here, so they are stored directly.
		int parent = MainActivity.positionDatabase.getAllParentPositions().get(0).getIndex();
		SQLiteDatabase db = MainActivity.positionDatabase.getWritableDatabase();
		// A single transaction makes the 2500 inserts fast; they commit at endTransaction only
		// because setTransactionSuccessful is called first.
		db.beginTransaction();
		for (int i = 1; i <= 2500; i++)
		{
			ContentValues point = new ContentValues();
			point.put("title", "");
			// Latitudes climb from 60.0001 to 60.25 in steps of 0.0001.
			point.put("latitude", String.valueOf(60 + i / 10000.0));
			point.put("longitude", "10.7");
			// Points are 2 s apart, about 83 minutes in all.
			point.put("dateAsNumber", String.valueOf(System.currentTimeMillis() + i * 2000L));
			point.put("altitude", "120");
			// belongsTo ties each point row to its parent track.
			point.put("belongsTo", parent);
			db.insert("NewsArticles", null, point);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		TrackInfoActivity info = open(main, 0);
		choose(info, 3);
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Three KML parts plus the plain text file.
		assertEquals(4, files.size());
		assertTrue(files.get(1).getPath().endsWith("gps_coordinates_part2.kml"));
		String part3 = new String(Files.readAllBytes(new File(files.get(2).getPath()).toPath()));
		// The last point, at latitude 60.25, ends up in the third part.
		assertTrue(part3.contains("10.7," + (60 + 2500 / 10000.0) + ",120"));
	}
}
