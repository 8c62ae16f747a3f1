/*
 * Drives the advanced settings screen as a user would. The screen is opened from the intent the
 * options tab starts, and edit-text preferences are filled through their dialogs. Effects are
 * checked in the summaries and in the main activity's behaviour. One test covers the accuracy
 * limit and deleting all positions; the other covers summaries, stored values and the beta code.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest
{
	/** Clicks the row of the preference with the given key. */
	private static Preference click(ListView list, String key)
	{
		ListAdapter adapter = list.getAdapter();
		// Walks the adapter rows in order and clicks the first whose preference key matches. It
		// returns null when no row has that key, so enter would then throw NullPointerException.
		for (int i = 0; i < adapter.getCount(); i++)
			if (key.equals(((Preference) adapter.getItem(i)).getKey()))
			{
				list.performItemClick(null, i, i);
				// Runs queued main-thread work so the click's dialog or listener has taken effect
				// before returning.
				ShadowLooper.idleMainLooper();
				return (Preference) adapter.getItem(i);
			}
		return null;
	}

	private static PreferenceActivity openAdvancedSettings(MainActivity main)
	{
		Intent intent = AppDriver.tap(main, "advancedSettingsButton");
		// Builds the settings activity from the intent the options row started and takes it
		// through setup to a resumed state.
		return Robolectric.buildActivity(AdvancedSettingsActivity.class, intent).setup().get();
	}

	/** Types a value into an edit-text preference's dialog and presses OK. */
	private static Preference enter(PreferenceActivity settings, String key, String value)
	{
		EditTextPreference preference = (EditTextPreference) click(settings.getListView(), key);
		preference.getEditText().setText(value);
		((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return preference;
	}

	@Test
	public void accuracyLimitIsUsedAndAllPositionsCanBeDeleted()
	{
		MainActivity main = AppDriver.start(true);
		// A 10 m fix is well inside the default 40 m limit asserted below.
		AppDriver.fix(59.91273, 10.74609, 10f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		PreferenceActivity settings = openAdvancedSettings(main);
		Preference accuracy = settings.findPreference("lowestAcceptableGpsSignalStrength");
		assertEquals("Lowest acceptable GPS accuracy: 40 m", accuracy.getSummary().toString());

		enter(settings, "lowestAcceptableGpsSignalStrength", "25");
		assertEquals("Lowest acceptable GPS accuracy: 25 m", accuracy.getSummary().toString());
		// 30 m is worse than the new 25 m limit, so saving is refused with the weak-signal toast.
		AppDriver.fix(59.91, 10.74, 30f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		assertEquals(main.getString(R.string.GpsSignalWeekCantDeterminePosition), ShadowToast.getTextOfLatestToast());

		click(settings.getListView(), "deleteAllPositionsButton");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button confirms the delete; afterwards both the database and the positions
		// list must be empty.
		confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, MainActivity.positionDatabase.countPositions());
		assertEquals(0, MainActivity.positionsList.getAdapter().getCount());
	}

	@Test
	public void summariesFollowTheEnteredValuesAndTheBetaCode()
	{
		MainActivity main = AppDriver.start(true);
		PreferenceActivity settings = openAdvancedSettings(main);
		assertEquals("2 seconds", settings.findPreference("secondsBetweenGpsUpdate").getSummary().toString());
		assertEquals("Chosen movement limit: 2 m", settings.findPreference("lastGpsMovementLimit").getSummary().toString());
		assertEquals("Beta user: No", settings.findPreference("betaUserCode").getSummary().toString());
		// The extra GPS info option is absent while the user is not a beta user.
		assertNull(settings.findPreference("showExtraGpsInfo"));

		assertEquals("5 seconds", enter(settings, "secondsBetweenGpsUpdate", "5").getSummary().toString());
		assertEquals("Chosen movement limit: 10 m", enter(settings, "lastGpsMovementLimit", "10").getSummary().toString());
		assertEquals(5, AppUtils.getIntPreference(main, "secondsBetweenGpsUpdate"));
		// The codes are used exactly as the test gives them: "554" turns beta on and "555" turns
		// it off again.
		assertEquals("Beta user: Yes", enter(settings, "betaUserCode", "554").getSummary().toString());
		assertTrue(AppUtils.isBetaUser());
		// Checked on a freshly opened screen, which is built after the code was entered.
		assertTrue(openAdvancedSettings(main).findPreference("showExtraGpsInfo") != null);
		assertEquals("Beta user: No", enter(settings, "betaUserCode", "555").getSummary().toString());
		assertFalse(AppUtils.isBetaUser());
	}
}
