/*
 * Exercises the options tab, reached through AppDriver.optionsTab. Each preference row is tapped
 * with AppDriver.tap, which gives back the intent it started, or null when it started none.
 * Dialogs that rows open are driven with the static helpers here, and PushMessageTest reuses idle
 * as well. Premium rows appear only once a Google account name is stored. Rows that open other
 * screens are refused while a track is recording.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OptionsTabTest
{
	/**
	 * Runs everything queued on the main looper; preference dialogs and dialog clicks take effect
	 * only after this.
	 */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the latest dialog; the dialog hands the click on through the main looper. */
	static void press(int which)
	{
		dialog().getButton(which).performClick();
		idle();
	}

	/**
	 * Returns the latest dialog shown anywhere in the test, which is not the one a tap opened if
	 * that tap opened none.
	 */
	static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void optionsRowsOpenTheirScreens()
	{
		MainActivity main = AppDriver.start(true);
		MainActivity.OptionsFragment options = AppDriver.optionsTab(main);

		// The default summary is miles. Choosing the list's first entry stores km, which
		// AppUtils.usesMetricDistance then reports as metric.
		ListPreference distance = (ListPreference) options.findPreference("choosenDistanceUnit");
		assertEquals("miles", distance.getSummary());
		distance.performClick(options.getPreferenceScreen());
		idle();
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals("km", distance.getSummary());
		assertTrue(AppUtils.usesMetricDistance(main));

		// Each row pairs a preference key with the short class name of the screen it must start;
		// the key also serves as the failure message.
		String[][] rows = { { "voiceFeedBackButton", ".AudioActivity" },
				{ "advancedSettingsButton", ".AdvancedSettingsActivity" }, { "statisticsButton", ".StatisticsActivity" },
				{ "licensesButton", ".LicensesActivity" }, { "introductionButton", ".IntroInfoScreenSlideActivity" },
				{ "aboutButton", ".AboutWebView" }, { "privacyPolicyButton", ".PrivacyPolicyWebView" },
				{ "premium", ".PremiumActivity" } };
		for (String[] row : rows)
			assertEquals(row[0], row[1], AppDriver.tap(main, row[0]).getComponent().getShortClassName());
		// The rate row starts a market URI built from the package name rather than a screen of the
		// app.
		assertEquals("market://details?id=" + main.getPackageName(),
				AppDriver.tap(main, "RateAppButton").getDataString());
		assertEquals("Version: 1.0", options.findPreference("appVersionButton").getTitle());
		// Search, import and the coordinate unit are premium rows.
		assertNull(options.findPreference("searchButton"));
		assertNull(options.findPreference("importFromFileButton"));
		assertNull(options.findPreference("choosenCoordinatesUnit"));
	}

	@Test
	public void weightIsStoredInKilogramsFromEitherUnit()
	{
		MainActivity main = AppDriver.start(true);
		AppDriver.tap(main, "weightButton");
		// Spinner positions count from 40 kg. It opens on 80, and position 30 holds 70, which is
		// stored as 70 kg.
		Spinner spinner = (Spinner) dialog().findViewById(715540);
		assertEquals(80, spinner.getSelectedItem());
		spinner.setSelection(30);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(70f, AppUtils.getFloatSetting(main, "weightInKg"), 0.001f);

		AppDriver.tap(main, "weightButton");
		spinner = (Spinner) dialog().findViewById(715540);
		// Reopening shows the stored 70 in kilograms.
		assertEquals(70, spinner.getSelectedItem());
		// The unit toggle is the spinner's sibling at index 1; after one click it reads Pound. The
		// list then starts at 80, so position 154 - 80 holds 154 lb, stored as 154 × 0.45359 ≈
		// 69.85 kg.
		Button unit = (Button) ((LinearLayout) spinner.getParent()).getChildAt(1);
		unit.performClick();
		assertEquals(main.getString(R.string.Pound), unit.getText());
		spinner.setSelection(154 - 80);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(69.85f, AppUtils.getFloatSetting(main, "weightInKg"), 0.01f);
	}

	@Test
	public void allCoordinatesAreMailedAsPlainTextOrKml()
	{
		MainActivity main = AppDriver.start(true);
		AppDriver.fix(59.91273, 10.74609, 10f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		MainActivity.OptionsFragment options = AppDriver.optionsTab(main);

		// Tapping the row opens a choice dialog and starts no activity, hence null. Item 0 sends
		// plain text with no attachment.
		assertNull(AppDriver.tap(main, "sendCoordinatesInEmailButton"));
		shadowOf(dialog()).clickOnItem(0);
		press(AlertDialog.BUTTON_NEUTRAL);
		// The started activity carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("59.91273,10.74609"));
		assertNull(mail.getExtras().get(Intent.EXTRA_STREAM));

		AppDriver.tap(main, "sendCoordinatesInEmailButton");
		// Item 1 sends KML, whose coordinates put longitude first with an altitude of 0, and
		// attaches a gps_coordinates.kml file.
		shadowOf(dialog()).clickOnItem(1);
		press(AlertDialog.BUTTON_NEUTRAL);
		mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("<coordinates>10.74609,59.91273,0</coordinates>"));
		ArrayList<?> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertTrue(files.get(0).toString().endsWith("/gps_coordinates.kml"));
	}

	@Test
	public void premiumRowsFollowTheAccountAndRowsWaitWhileRecording()
	{
		MainActivity main = AppDriver.start(true);
		// A stored account name counts as premium. The restart builds the options tab again, so
		// the coordinate-unit and search rows appear while import stays absent.
		AppUtils.savePreferenceString(main, "googleAccountNameId", "someone@example.com");
		AppDriver.controller.pause().stop().destroy();
		main = AppDriver.start(true);
		MainActivity.OptionsFragment options = AppDriver.optionsTab(main);
		assertEquals("decimal", options.findPreference("choosenCoordinatesUnit").getSummary());
		assertNull(options.findPreference("importFromFileButton"));
		// The search row opens a dialog whose view is an EditText. Its neutral button starts the
		// similar-track search with the typed text as the searchText extra.
		AppDriver.tap(main, "searchButton");
		((EditText) shadowOf(dialog()).getView()).setText("Morning run");
		press(AlertDialog.BUTTON_NEUTRAL);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(".FindSimilarTracksActivity", search.getComponent().getShortClassName());
		assertEquals("Morning run", search.getStringExtra("searchText"));

		AppDriver.controller.pause().stop().destroy();
		main = AppDriver.start(true);
		AppDriver.fix(59.91273, 10.74609, 10f, 0f, 120);
		// With recording on, the voice row shows a toast and starts nothing, while the licenses
		// row still opens.
		main.findViewById(R.id.buttonTrack_id).performClick();
		options = AppDriver.optionsTab(main);
		assertNull(AppDriver.tap(main, "voiceFeedBackButton"));
		assertEquals(main.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
				ShadowToast.getTextOfLatestToast());
		assertEquals(".LicensesActivity", AppDriver.tap(main, "licensesButton").getComponent().getShortClassName());
	}
}
