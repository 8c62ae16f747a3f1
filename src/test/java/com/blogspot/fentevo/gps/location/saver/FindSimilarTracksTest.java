/*
 * Builds tracks directly in the database the way the recorder would. It then checks
 * FindSimilarTracksActivity from two entry points: the track info screen's similar-tracks button
 * and the options tab's search dialog. Each row is identified by the track id it hands to
 * TrackInfoActivity when clicked.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FindSimilarTracksTest
{
	/** A track as the recorder leaves it (parent row, a point, summary); returns its id. */
	private static int storeTrack(String title, double latitude, int meters) throws InterruptedException
	{
		Thread.sleep(5); // rows are ordered by their time in milliseconds
		DatabaseHelper db = MainActivity.positionDatabase;
		// Read before the parent row is inserted and used as that row's id for the point and the
		// summary below.
		int parentId = DatabaseHelper.nextColumnId;
		Location loc = new Location("gps");
		loc.setLatitude(latitude);
		loc.setLongitude(10.7);
		db.insertPosition(title, loc, true, false, 0, false);
		// The one point lies 0.01 degrees north of the start.
		loc.setLatitude(latitude + 0.01);
		db.insertPosition("", loc, false, true, parentId, false);
		db.insertTrackSummary(new TrackSummary(parentId, title, meters, 1800, 3f, 4, 0, 0, 0, 0));
		// Refreshes the main positions list so the new track shows up in it.
		MainActivity.PositionsFragment.updatePositionsList(null);
		return parentId;
	}

	/** Clicks a row of the list and returns the track id handed to the info screen it opens. */
	private static String clickRow(FindSimilarTracksActivity found, int row)
	{
		found.getListView().performItemClick(null, row, row);
		Intent info = Shadows.shadowOf(found).getNextStartedActivity();
		assertEquals(TrackInfoActivity.class.getName(), info.getComponent().getClassName());
		return info.getStringExtra("trackParentId");
	}

	@Test
	public void findSimilarTracksFromTheTrackInfoScreen() throws Exception
	{
		// Written directly into the settings file before start, so the app starts as a beta user.
		RuntimeEnvironment.getApplication().getSharedPreferences("exampleGpsFile", 0).edit()
			.putBoolean("isBetaUserId", true).commit();
		MainActivity main = AppDriver.start(true);
		int twin = storeTrack("Twin", 59.9003, 5500);
		int far = storeTrack("Far away", 60.5, 5000);
		storeTrack("Too long", 59.9, 6000);
		storeTrack("Too short", 59.9, 4000);
		storeTrack("Just outside", 59.902, 5000);
		// Compared with Own (59.9, 5000 m), Twin is 0.0003 degrees and 500 m away and must match.
		// The others differ by latitude (Far away, Just outside) or by length (Too long, Too
		// short) and must not match.
		int own = storeTrack("Own", 59.9, 5000);

		// Row 0 is Own, the track stored last.
		MainActivity.positionsList.performItemClick(null, 0, 0);
		TrackInfoActivity info = Robolectric.buildActivity(TrackInfoActivity.class,
			Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.findSimularTracks_button_trackInfo).performClick();
		FindSimilarTracksActivity found = Robolectric.buildActivity(FindSimilarTracksActivity.class,
			Shadows.shadowOf(info).getNextStartedActivity()).setup().get();

		// A list opened later for another track, here with no action type, leaves this one as it is.
		Intent other = new Intent(main, FindSimilarTracksActivity.class).putExtra("trackParentId", String.valueOf(far));
		// The far track's own list holds one row.
		assertEquals(1, Robolectric.buildActivity(FindSimilarTracksActivity.class, other).setup().get().getListAdapter().getCount());
		assertEquals(2, found.getListAdapter().getCount());
		// Own comes first, then Twin.
		assertEquals(String.valueOf(own), clickRow(found, 0));
		assertEquals(String.valueOf(twin), clickRow(found, 1));
	}

	@Test
	public void searchByNameFromTheOptionsTab() throws Exception
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("exampleGpsFile", 0).edit()
			.putBoolean("isBetaUserId", true).commit();
		MainActivity main = AppDriver.start(true);
		int older = storeTrack("Morning Run", 59.9, 5000);
		storeTrack("Ride", 59.9, 5000);
		int newer = storeTrack("run in the park", 61.0, 3000);

		AppDriver.tap(main, "searchButton");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(" run ");
		// The entered text " run " is lower case with spaces around it, yet "Morning Run" and "run
		// in the park" must both be found while "Ride" is not.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		FindSimilarTracksActivity found = Robolectric.buildActivity(FindSimilarTracksActivity.class,
			Shadows.shadowOf(main).getNextStartedActivity()).setup().get();

		assertEquals(2, found.getListAdapter().getCount());
		// The newer match is listed first.
		assertEquals(String.valueOf(newer), clickRow(found, 0));
		assertEquals(String.valueOf(older), clickRow(found, 1));
	}
}
