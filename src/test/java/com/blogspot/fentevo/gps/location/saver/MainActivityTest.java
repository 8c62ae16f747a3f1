package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startShowsThreeTabs()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = main.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("SAVE POSITION", bar.getTabAt(0).getText().toString());
	}
}
