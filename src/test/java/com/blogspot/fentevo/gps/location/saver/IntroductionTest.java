/*
 * Covers the introduction slides: paging forward and back through their action bar items,
 * finishing on the last page, and when MainActivity starts them on its own. The slides come back
 * at start when last shown over an hour ago and no position has been saved. The options tab row
 * opens them either way.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest
{
	/** The action bar items as the activity builds them for the page shown now. */
	private static Menu menu(IntroInfoScreenSlideActivity intro)
	{
		// A new menu is built on each call, so items and titles reflect the page shown at that
		// moment.
		Menu menu = new RoboMenu(intro);
		intro.onCreateOptionsMenu(menu);
		return menu;
	}

	private static void press(IntroInfoScreenSlideActivity intro, int id)
	{
		intro.onOptionsItemSelected(menu(intro).findItem(id));
		ShadowLooper.idleMainLooper();
	}

	/** The header of the page shown now, and whether it shows an image. */
	private static String page(IntroInfoScreenSlideActivity intro)
	{
		int current = ((ViewPager) intro.findViewById(R.id.pager)).getCurrentItem();
		// Looks up the page fragment by the switcher tag built from the pager id and the page
		// position.
		View view = intro.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + current).getView();
		return ((TextView) view.findViewById(R.id.headerText)).getText() + " | "
			+ (view.findViewById(R.id.introImage).getVisibility() == View.VISIBLE);
	}

	private static Intent introStartedBy(MainActivity main)
	{
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		// Returns null when no screen was started or the next one is some other activity.
		return intent != null && intent.getComponent().getClassName().equals(IntroInfoScreenSlideActivity.class.getName())
			? intent : null;
	}

	private static void lastShownMinutesAgo(int minutes)
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("exampleGpsFile", 0).edit()
			.putInt("introductionSlidesLastShownTimeId", (int) (System.currentTimeMillis() / 60000) - minutes).commit();
	}

	@Test
	public void firstRunShowsTheSevenSlides()
	{
		MainActivity main = AppDriver.start(true);
		IntroInfoScreenSlideActivity intro = Robolectric.buildActivity(IntroInfoScreenSlideActivity.class,
			introStartedBy(main)).setup().get();
		// The first page has no image.
		assertEquals("Welcome! | false", page(intro));
		// Going back is disabled on the first page.
		assertFalse(menu(intro).findItem(R.id.action_previous).isEnabled());
		press(intro, 1504);
		assertEquals("Step 1: Enable GPS | true", page(intro));
		press(intro, R.id.action_previous);
		assertEquals("Welcome! | false", page(intro));
		// Six forward presses from Welcome reach the seventh page. Every earlier page labels item
		// 1504 "Next", and the last page labels it "Finish".
		for (int i = 0; i < 6; i++)
		{
			assertEquals("Next", menu(intro).findItem(1504).getTitle().toString());
			press(intro, 1504);
		}
		assertEquals("Step 6: Customize | true", page(intro));
		assertEquals("Finish", menu(intro).findItem(1504).getTitle().toString());
		assertFalse(intro.isFinishing());
		press(intro, 1504);
		// Pressing it on the last page finishes the activity.
		assertTrue(intro.isFinishing());
	}

	@Test
	public void theSlidesReturnAfterAnHourWhileNothingIsSavedOrFromTheOptionsTab()
	{
		lastShownMinutesAgo(30);
		// A showing 30 minutes ago is too recent for another automatic showing.
		assertNull(introStartedBy(AppDriver.start(true)));
		lastShownMinutesAgo(61);
		MainActivity main = AppDriver.start(true);
		assertTrue(introStartedBy(main) != null);

		AppDriver.fix(59.91273, 10.74609, 10f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		lastShownMinutesAgo(61);
		main = AppDriver.start(true);
		// Once a position is saved, an hour's gap no longer brings the slides back at start.
		assertNull(introStartedBy(main));

		// The options row still opens them on request.
		assertEquals(IntroInfoScreenSlideActivity.class.getName(),
			AppDriver.tap(main, "introductionButton").getComponent().getClassName());

		AppDriver.fix(59.91273, 10.74609, 10f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		lastShownMinutesAgo(61);
		main = AppDriver.start(true);
		assertNull(introStartedBy(main));

		// This time the same row is clicked through the list itself rather than its listener, and
		// it must open the slides too.
		main.getActionBar().getTabAt(2).select();
		ShadowLooper.idleMainLooper();
		for (Fragment fragment : main.getFragmentManager().getFragments())
			if (fragment instanceof MainActivity.OptionsFragment)
			{
				ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
				ListAdapter adapter = list.getAdapter();
				for (int i = 0; i < adapter.getCount(); i++)
					if ("introductionButton".equals(((Preference) adapter.getItem(i)).getKey()))
						list.performItemClick(null, i, i);
			}
		assertTrue(introStartedBy(main) != null);
	}
}
