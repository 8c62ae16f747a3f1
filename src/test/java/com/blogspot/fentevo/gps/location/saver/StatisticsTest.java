/*
 * Stores tracks dated at chosen points in past weeks, opens the statistics screen from the main
 * options menu, and checks the per-week, last-month and total lines. at builds dates relative to
 * the current week, storeTrack writes a parent row, its summary and an activity type, and
 * openStatistics follows the menu to the screen it starts. Some dates sit exactly on week
 * boundaries to check which week a track falls into.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest
{
	/** A time in the week weeksAgo back (weeks start on Monday), day 0 = Monday, 6 = Sunday. */
	private static Calendar at(int weeksAgo, int day, int hour, int minute, int second)
	{
		Calendar date = Calendar.getInstance();
		// Calendar numbers Sunday 1 through Saturday 7; adding 5 modulo 7 maps Monday to 0 and
		// Sunday to 6, so a Wednesday (4) gives 9 % 7 = 2.
		int sinceMonday = (date.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Steps back to this week's Monday, forward by day, and back by whole weeks; on a
		// Wednesday, at(1, 6, ...) moves 6 - 2 - 7 = -3 days, which is last Sunday.
		date.add(Calendar.DAY_OF_YEAR, day - sinceMonday - 7 * weeksAgo);
		// Keeps the computed date and replaces only the time of day; clearing milliseconds below
		// makes 00:00:00 an exact boundary.
		date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), hour, minute, second);
		date.set(Calendar.MILLISECOND, 0);
		return date;
	}

	/** A track (parent row and summary) dated at the given time, with an activity type. */
	private static void storeTrack(Calendar date, int meters, String type)
	{
		DatabaseHelper db = MainActivity.positionDatabase;
		// Read before the insert and used as the parent id, so the summary and type attach to the
		// row inserted next.
		int parentId = DatabaseHelper.nextColumnId;
		Location loc = new Location("gps");
		// Gives each stored parent a different latitude.
		loc.setLatitude(parentId);
		db.insertPosition("Track", loc, true, false, 0, false);
		TrackSummary summary = new TrackSummary(parentId, "Track", meters, 1800, 3f, 4, 0, 0, 0, 0);
		// The summary date is replaced with the chosen time in milliseconds, and this date decides
		// the week a track counts in.
		summary.setTimestamp(String.valueOf(date.getTimeInMillis()));
		db.insertTrackSummary(summary);
		// The codes 501, 502 and 500 appear on screen as Running, Cycling and Walking.
		db.updateTrackSummaryActivity(parentId, summary, type);
	}

	private static Activity openStatistics(MainActivity main)
	{
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Menu item 1 is the statistics entry; its started intent is then built into the screen
		// under test.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
		return Robolectric.buildActivity(StatisticsActivity.class,
			Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void statisticsCountTheTracksOfEachWeekByType()
	{
		MainActivity main = AppDriver.start(true);
		// Monday 00:00:00 of this week and Sunday 23:59:59 of last week must land in different
		// weeks.
		storeTrack(at(0, 0, 0, 0, 0), 1000, "501");
		storeTrack(at(1, 6, 23, 59, 59), 2000, "502");
		storeTrack(at(2, 3, 12, 0, 0), 3000, "501");
		storeTrack(at(3, 3, 12, 0, 0), 4000, "500");
		// Five weeks back falls outside last month: that line counts 4 routes and 1 + 2 + 3 + 4 =
		// 10 km, while the overall total still counts 5.
		storeTrack(at(5, 3, 12, 0, 0), 5000, "501");
		Activity statistics = openStatistics(main);

		assertTrue(text(statistics, R.id.textview10_statistics).endsWith("): 1 (1.00 km)"));
		assertEquals("Running: 1 (1.00 km)", text(statistics, R.id.textview11_statistics));
		assertTrue(text(statistics, R.id.textview12_statistics).endsWith("): 1 (2.00 km)"));
		assertEquals("Cycling: 1 (2.00 km)", text(statistics, R.id.textview13_statistics));
		assertTrue(text(statistics, R.id.textview14_statistics).endsWith("): 1 (3.00 km)"));
		assertEquals("Running: 1 (3.00 km)", text(statistics, R.id.textview15_statistics));
		String weeksAgo3 = DateFormat.getDateInstance(DateFormat.MEDIUM).format(at(3, 0, 12, 0, 0).getTime());
		assertTrue(text(statistics, R.id.textview16_statistics).contains("(" + weeksAgo3 + " - "));
		assertTrue(text(statistics, R.id.textview16_statistics).endsWith("): 1 (4.00 km)"));
		assertEquals("Walking: 1 (4.00 km)", text(statistics, R.id.textview17_statistics));
		assertEquals("Routes recorded last month: 4 (10.00 km)", text(statistics, R.id.textview18_statistics));
		// Running last month is the 1 km and 3 km tracks: 2 routes, 4 km.
		assertTrue(text(statistics, R.id.textview19_statistics).contains("Running: 2 (4.00 km)"));
		assertEquals("Total number of routes:5", text(statistics, R.id.textview50_statistics));
		assertTrue(text(statistics, R.id.textview51_statistics).endsWith("): 5"));
	}
}
