/*
 * Triggers a real error path, rating the app with no store app present, and checks both outcomes.
 * Beta users get a dialog leading to a prefilled bug report mail; other users get only a single
 * error-level log line.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest
{
	/** Taps "rate app" on a device without a store app, which the app reports as an error. */
	private static void rateWithoutStore(MainActivity main)
	{
		// With activity checking on, starting a screen that nothing handles throws
		// ActivityNotFoundException instead of being recorded. It is turned off again so later
		// starts are recorded as usual.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(AppDriver.tap(main, "RateAppButton"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	@Test
	public void betaUsersAreOfferedABugReportMail()
	{
		MainActivity main = AppDriver.start(true);
		AppUtils.saveBooleanSetting(main, "isBetaUserId", true);
		rateWithoutStore(main);
		AlertDialog dialog = OptionsTabTest.dialog();
		assertEquals("Help make GPS Location Saver better by sending this error report.", shadowOf(dialog).getMessage());
		OptionsTabTest.press(AlertDialog.BUTTON_POSITIVE);
		// The started intent wraps the mail intent under EXTRA_INTENT, which is read out here.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "bugreport@developer.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bug report - GPS Location Saver", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("onPreferenceClick, for button rateApp, Got ActivityNotFoundException"));
		assertTrue(text, text.endsWith("\n version:1.0"));
	}

	@Test
	public void otherUsersGetOnlyTheLogLine()
	{
		MainActivity main = AppDriver.start(true);
		// Cleared first so the count below sees only lines from this tap.
		ShadowLog.clear();
		rateWithoutStore(main);
		assertNull(OptionsTabTest.dialog());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SectionFragmentOptions");
		// Expects exactly one error line under the fragment's tag, with no dialog shown.
		assertEquals(1, logs.size());
		assertEquals(Log.ERROR, logs.get(0).type);
		assertTrue(logs.get(0).msg.contains("rateApp, Got ActivityNotFoundException"));
	}
}
