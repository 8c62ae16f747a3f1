/*
 * Checks the track info buttons that only beta users see: altitude and speed charts, merging,
 * pause removal and error checking, together with the find-similar button, which depends on a
 * stored account name rather than the beta flag. Buttons are pressed on a TrackInfoActivity opened
 * from the main list, and each started screen is read from the intent recorded by the shadow. The
 * second test shows which settings and which kind of row keep these buttons hidden.
 */
package com.blogspot.fentevo.gps.location.saver;

import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.dialog;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.idle;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.open;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.recordTrack;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.text;
import static com.blogspot.fentevo.gps.location.saver.SavedTracksTest.visibility;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The beta buttons of the track info screen. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoBetaTest
{
	/**
	 * The buttons that the beta flag alone controls; find-similar is checked on its own because it
	 * also needs an account name.
	 */
	private static final int[] BETA_BUTTONS = {R.id.height_chart_button_trackInfo, R.id.speed_chart_button_trackInfo,
		R.id.mergeWithAnothetTrack_button_trackInfo, R.id.removePauseAtStartAndEnd_button_trackInfo,
		R.id.checkForErrors_button_trackInfo};

	/** Clicks a button and returns the intent of the screen it starts. */
	private static Intent press(TrackInfoActivity info, int button)
	{
		info.findViewById(button).performClick();
		idle();
		return shadowOf(info).getNextStartedActivity();
	}

	/** Follows a chart button to the chart screen and returns the chart it hands to the chart library. */
	private static Intent chart(TrackInfoActivity info, int button)
	{
		TrackInfoChartActivity chart = Robolectric.buildActivity(TrackInfoChartActivity.class, press(info, button)).setup().get();
		// The chart screen finishes at once after starting the chart; that started intent carries
		// the plotted values as x0 and y0 arrays.
		assertTrue(chart.isFinishing());
		return shadowOf(chart).getNextStartedActivity();
	}

	@Test
	public void betaButtonsChartFindMergeAndRefineTheTrack() throws Exception
	{
		MainActivity main = AppDriver.start(true);
		// The flag is set before the screen is opened; the tests re-open the screen after each
		// setting change.
		AppUtils.saveBooleanSetting(main, "isBetaUserId", true);
		recordTrack(main, 59.93, 10.76);
		// Two tracks so the merge dialog has another track to offer; row 0 is the later one, at
		// 59.92.
		recordTrack(main, 59.92, 10.75);
		TrackInfoActivity info = open(main, 0);
		View screen = info.getWindow().getDecorView();
		String id = String.valueOf(MainActivity.positionsList.getAdapter().getItemId(0));
		for (int button : BETA_BUTTONS)
		{
			assertEquals(View.VISIBLE, visibility(screen, button));
		}

		Intent altitude = chart(info, R.id.height_chart_button_trackInfo);
		assertEquals("Altitude", altitude.getStringExtra("title"));
		// Three points: the start fix, the second fix, and the closing point that repeats it.
		assertArrayEquals(new double[] {100, 110, 110}, altitude.getDoubleArrayExtra("y0"), 0);
		double[] distance = altitude.getDoubleArrayExtra("x0");
		// Cumulative distance: 0, then about 27.8 m for 0.00025 degrees north, then no further
		// distance for the repeated closing point.
		assertTrue(distance[0] == 0 && distance[1] > 20 && distance[2] == distance[1]);
		// The 8.5 speed of the second fix is expected as 8, in both the second and the closing
		// point.
		assertArrayEquals(new double[] {3, 8, 8}, chart(info, R.id.speed_chart_button_trackInfo).getDoubleArrayExtra("y0"), 0);

		Intent similar = press(info, R.id.findSimularTracks_button_trackInfo);
		assertEquals(FindSimilarTracksActivity.class.getName(), similar.getComponent().getClassName());
		assertEquals(id, similar.getStringExtra("trackParentId"));
		assertEquals("findSimilarTracks", similar.getStringExtra("actionType"));

		press(info, R.id.mergeWithAnothetTrack_button_trackInfo);
		AlertDialog merge = dialog();
		// Exactly one entry, the other recorded track, described with its length in meters.
		assertEquals(1, merge.getListView().getCount());
		assertTrue(merge.getListView().getAdapter().getItem(0).toString().contains(" meters, "));
		merge.dismiss();

		ArrayList<TrackPoint> before = MainActivity.positionDatabase.selectPositionsByParent(id, false);
		press(info, R.id.removePauseAtStartAndEnd_button_trackInfo);
		// This track has no pause to remove, so its point count stays the same.
		assertEquals(before.size(), MainActivity.positionDatabase.selectPositionsByParent(id, false).size());

		press(info, R.id.checkForErrors_button_trackInfo);
		AlertDialog refine = dialog();
		// The confirmation reports the point count before and after the change.
		assertTrue(shadowOf(refine).getMessage().toString().contains("old #:3, new #:2"));
		refine.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ArrayList<TrackPoint> after = MainActivity.positionDatabase.selectPositionsByParent(id, false);
		// After confirming, the track still has three points: the old first and second points move
		// to positions 1 and 2, and the third has an empty title.
		assertEquals(3, after.size());
		assertEquals(before.get(0).getLatitude(), after.get(1).getLatitude());
		assertEquals(before.get(1).getLatitude(), after.get(2).getLatitude());
		assertEquals("", after.get(2).getTitle());
		// The summary's point count refreshes on the open screen without re-opening it.
		assertEquals("#: 3", text(screen, R.id.misc_textView_trackInfo));
	}

	@Test
	public void betaButtonsStayHiddenFromOthersAndForSinglePositions() throws Exception
	{
		MainActivity main = AppDriver.start(true);
		AppDriver.fix(59.91273, 10.74609, 8f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		// Row 0 is the track and row 1 the single saved position.
		recordTrack(main, 59.92, 10.75);
		View screen = open(main, 0).getWindow().getDecorView();
		for (int button : BETA_BUTTONS)
		{
			assertEquals(View.GONE, visibility(screen, button));
		}
		assertEquals(View.GONE, visibility(screen, R.id.findSimularTracks_button_trackInfo));

		// A stored account name alone shows find-similar, while the beta buttons stay hidden.
		AppUtils.savePreferenceString(main, "googleAccountNameId", "someone@example.com");
		screen = open(main, 0).getWindow().getDecorView();
		assertEquals(View.VISIBLE, visibility(screen, R.id.findSimularTracks_button_trackInfo));
		assertEquals(View.GONE, visibility(screen, R.id.height_chart_button_trackInfo));

		AppUtils.saveBooleanSetting(main, "isBetaUserId", true);
		// Even for a beta user, a single position shows neither the beta buttons nor find-similar.
		screen = open(main, 1).getWindow().getDecorView();
		assertEquals(View.GONE, visibility(screen, R.id.checkForErrors_button_trackInfo));
		assertEquals(View.GONE, visibility(screen, R.id.findSimularTracks_button_trackInfo));
	}
}
