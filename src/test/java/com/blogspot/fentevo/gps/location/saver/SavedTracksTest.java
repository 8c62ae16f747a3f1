/*
 * Tests the main screen's list of saved tracks and positions, and offers static helpers that the
 * track info tests reuse. The helpers chain together: recordTrack stores a track through the
 * record button, click turns a list row into the intent MainActivity starts for a result, open
 * builds TrackInfoActivity from that intent, and choose picks an action bar entry and then drains
 * the main looper. All of them read the list through the static MainActivity.positionsList, and
 * every test calls AppDriver.start before using them. Rows come newest first, so a track recorded
 * after a saved position sits at row 0.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The saved tracks list. Its static helpers serve TrackInfoTest and TrackInfoBetaTest too. */
@RunWith(RobolectricTestRunner.class)
public class SavedTracksTest
{
	/**
	 * Records a track with the record button: a start fix, a fix about 28 m north, stop (which
	 * stores a closing point and the summary).
	 */
	static void recordTrack(MainActivity main, double latitude, double longitude) throws InterruptedException
	{
		// The fifth argument becomes the point's altitude; the chart test expects these two fixes
		// to give altitudes 100 and 110.
		AppDriver.fix(latitude, longitude, 8f, 3f, 100);
		main.findViewById(R.id.buttonTrack_id).performClick();
		// 0.00025 degrees of latitude is about 27.8 m, which is why the summary tests only demand
		// more than 20 m.
		AppDriver.fix(latitude + 0.00025, longitude, 8f, 8.5f, 110);
		// The second press stops recording; the stored track then holds three points, and the last
		// one repeats this fix.
		main.findViewById(R.id.buttonTrack_id).performClick();
	}

	/** Clicks a row of the saved tracks list and returns the intent it starts for a result. */
	static Intent click(MainActivity main, int row)
	{
		ListView list = MainActivity.positionsList;
		// The row id comes from the adapter, so the click listener receives the database id of
		// that row; no real row view is needed.
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// Clearing the queue means a later click or getNextStartedActivity call sees only
		// activities started after this one.
		shadowOf(main).clearNextStartedActivities();
		return intent;
	}

	static TrackInfoActivity open(MainActivity main, int row)
	{
		// setup runs create, start and resume, so the screen is filled in before the caller reads
		// it.
		return Robolectric.buildActivity(TrackInfoActivity.class, click(main, row)).setup().get();
	}

	/** Picks an entry of the track screen's action bar list. */
	static void choose(TrackInfoActivity info, int item)
	{
		info.getActionBar().setSelectedNavigationItem(item);
		// Drains the main looper so anything the selection posted has run before the caller checks
		// the outcome.
		idle();
	}

	static AlertDialog dialog()
	{
		// The latest dialog shown by any activity, whichever screen opened it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int visibility(View parent, int id)
	{
		return parent.findViewById(id).getVisibility();
	}

	private static View row(int position, View reused)
	{
		ListView list = MainActivity.positionsList;
		// Passing a previously returned view as the second argument imitates the list recycling a
		// row.
		return list.getAdapter().getView(position, reused, list);
	}

	@Test
	public void listShowsTracksAndPositionsNewestFirstAndADeleteRemovesTheRow() throws Exception
	{
		MainActivity main = AppDriver.start(true);
		AppDriver.fix(59.91273, 10.74609, 8f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		recordTrack(main, 59.92, 10.75);

		// One saved position plus one recorded track.
		assertEquals(2, MainActivity.positionsList.getAdapter().getCount());
		View track = row(0, null);
		// The item id is the parent row's database id, which is also the key of the track's
		// summary.
		int trackId = (int) MainActivity.positionsList.getAdapter().getItemId(0);
		TrackSummary summary = MainActivity.positionDatabase.getTrackSummaryByParentId(trackId);
		assertEquals(main.getString(R.string.ATrack), text(track, R.id.title));
		assertTrue(text(track, R.id.date), text(track, R.id.date).endsWith(" seconds ago)"));
		// Integer division drops the last digit, so for example 27 m shows as 20 m.
		assertEquals(summary.getMeters() / 10 * 10 + " m", text(track, R.id.totalMeters));
		assertTrue(text(track, R.id.totalTime).endsWith(summary.getTotalTime() + " sec"));
		// Track rows hide the coordinate fields, and they hide the activity icon until a type is
		// chosen.
		assertEquals(View.GONE, visibility(track, R.id.latitude));
		assertEquals(View.GONE, visibility(track, R.id.activity));
		View position = row(1, null);
		assertEquals(main.getString(R.string.APosition), text(position, R.id.title));
		assertEquals("Lat:" + String.format("%.9f", 59.91273), text(position, R.id.latitude));
		assertEquals("Long:" + String.format("%.9f", 10.74609), text(position, R.id.longitude));
		assertEquals("Altitude: 120 meters", text(position, R.id.altitude));

		// Row 1 is the saved position, because the later track occupies row 0.
		Intent request = click(main, 1);
		TrackInfoActivity info = Robolectric.buildActivity(TrackInfoActivity.class, request).setup().get();
		// Entry 7 is the delete entry; the test hands its result back to MainActivity itself with
		// receiveResult, and the list then drops that row.
		choose(info, 7);
		shadowOf(main).receiveResult(request, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(1, MainActivity.positionsList.getAdapter().getCount());
		assertEquals(main.getString(R.string.ATrack), text(row(0, null), R.id.title));
		request = click(main, 0);
		info = Robolectric.buildActivity(TrackInfoActivity.class, request).setup().get();
		choose(info, 7);
		shadowOf(main).receiveResult(request, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(0, MainActivity.positionsList.getAdapter().getCount());
		// After deleting the track as well, both the list and the database report nothing left.
		assertEquals(0, MainActivity.positionDatabase.countPositions());
	}

	@Test
	public void aReusedRowShowsItsOwnFieldsAndTheActivityIcon() throws Exception
	{
		MainActivity main = AppDriver.start(true);
		AppDriver.fix(59.91273, 10.74609, 8f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		recordTrack(main, 59.92, 10.75);
		TrackInfoActivity info = open(main, 0);
		// Entry 6 opens the activity type list; item 0 is Running, which gives the track row its
		// running icon.
		choose(info, 6);
		shadowOf(dialog()).clickOnItem(0);

		// The list hands a scrolled-away row back to the adapter for the next one.
		View reused = row(0, null);
		assertEquals(View.VISIBLE, visibility(reused, R.id.activity));
		assertEquals(R.drawable.running_white_22_22,
			shadowOf(((android.widget.ImageView) reused.findViewById(R.id.activity)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, visibility(reused, R.id.altitude));
		// Row 0's track view is reused for the position row, which checks that the adapter resets
		// every field the track row had set or hidden.
		reused = row(1, reused);
		assertEquals(View.VISIBLE, visibility(reused, R.id.latitude));
		assertEquals(View.VISIBLE, visibility(reused, R.id.longitude));
		assertEquals(View.VISIBLE, visibility(reused, R.id.altitude));
		assertEquals(View.GONE, visibility(reused, R.id.activity));
		// A position row leaves the distance text empty, even in a view that earlier showed a
		// track's distance.
		assertEquals("", text(reused, R.id.totalMeters));
	}

	@Test
	public void rowsTellTheAgeAndTheLongDistanceInTheChosenUnit()
	{
		MainActivity main = AppDriver.start(true);
		// Summary keyed 77 with 12345 m; every cursor row below uses id 77, so all rows share this
		// summary and differ only in their dates.
		MainActivity.positionDatabase.insertTrackSummary(new TrackSummary(77, "Walk", 12345, 7200, 1.7f, 3, 130, 90, 60, 0));
		// Column order must match the view ids from getViewIds, since the adapter binds column i
		// to view i.
		String[] columns = {"_id", "title", "dateAsNumber", "latitude", "longitude", "altitude", "isParent"};
		MatrixCursor cursor = new MatrixCursor(columns);
		long now = System.currentTimeMillis();
		// Ages in seconds, each just past a boundary: the expectations show the adapter rounds
		// down, so 100 s reads as 1 minute and 3700 s as 1 hour.
		long[] secondsAgo = {100, 300, 3700, 3 * 3600 + 100, 86400 + 100, 3 * 86400 + 100};
		for (int i = 0; i < secondsAgo.length; i++)
		{
			// The date is stored as epoch milliseconds, while the coordinates and altitude are
			// strings.
			cursor.addRow(new Object[] {77, "Walk", now - secondsAgo[i] * 1000, "59.9", "10.7", "5", 1});
		}
		TrackCursorAdapter adapter = new TrackCursorAdapter(main, R.layout.row, cursor, columns,
			MainActivity.positionDatabase.getViewIds(), 0);
		String[] ages = {"(1 minute ago)", "(5 minutes ago)", "(1 hour ago)", "(3 hours ago)", "(1 day ago)", "(3 days ago)"};
		for (int i = 0; i < ages.length; i++)
		{
			String date = text(adapter.getView(i, null, MainActivity.positionsList), R.id.date);
			assertTrue(date, date.endsWith(ages[i]));
		}

		String key = main.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID);
		// The same 12345 m in each unit: the expectations imply the value is cut at two decimals
		// rather than rounded, since 12.345 km shows as 12.34 and 12345 / 1852 = 6.6658 nautical
		// miles shows as 6.66.
		AppUtils.savePreferenceString(main, key, main.getString(R.string.DISTANCE_UNITS_AS_METERS_AND_KM_DB_ID));
		assertEquals(String.format("%.2f", 12.34) + " km", text(adapter.getView(0, null, MainActivity.positionsList), R.id.totalMeters));
		AppUtils.savePreferenceString(main, key, main.getString(R.string.DISTANCE_UNITS_AS_MILES_DB_ID));
		assertEquals(String.format("%.2f", 7.67) + " miles", text(adapter.getView(0, null, MainActivity.positionsList), R.id.totalMeters));
		AppUtils.savePreferenceString(main, key, main.getString(R.string.DISTANCE_UNITS_AS_NAUTICAL_MILES_DB_ID));
		assertEquals(String.format("%.2f", 6.66) + " nautical miles", text(adapter.getView(0, null, MainActivity.positionsList), R.id.totalMeters));
	}
}
