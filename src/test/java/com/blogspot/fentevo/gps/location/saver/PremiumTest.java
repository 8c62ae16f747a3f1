/*
 * Opens PremiumActivity from the intent the options tab's premium row starts, and checks which
 * status text and buttons show with and without a stored account. An upgrade asks for an account
 * through a picker started for a result. A downgrade, offered only when the beta flag is set,
 * clears the account.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest
{
	/**
	 * Builds and fully sets up the premium screen from the row's intent, so each call gives a
	 * fresh screen reflecting the current settings.
	 */
	private static PremiumActivity open(MainActivity main)
	{
		return Robolectric.buildActivity(PremiumActivity.class,
				AppDriver.tap(main, "premium")).setup().get();
	}

	private static int visibility(Activity activity, int id)
	{
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void upgradeGoesThroughTheAccountPickerAndPremiumStaysOff()
	{
		MainActivity main = AppDriver.start(true);
		PremiumActivity premium = open(main);
		assertEquals(View.GONE, visibility(premium, R.id.premium_textView_yourStatus));
		assertEquals(View.GONE, visibility(premium, R.id.premium_downgrade_button));
		assertEquals("* " + main.getString(R.string.Search),
				((TextView) premium.findViewById(R.id.premium_textView_feature2)).getText().toString());

		// Upgrade starts the Google Play services account picker for a result rather than as a
		// plain activity.
		premium.findViewById(R.id.premium_upgrade_button).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(premium).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
		// The picker hands back no account.
		shadowOf(premium).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertFalse(AppUtils.hasGoogleAccount());
		assertEquals(View.VISIBLE, visibility(premium, R.id.premium_upgrade_button));
	}

	@Test
	public void premiumStatusAndDowngradeForBetaUsers()
	{
		MainActivity main = AppDriver.start(true);
		AppUtils.savePreferenceString(main, "googleAccountNameId", "someone@example.com");
		PremiumActivity premium = open(main);
		assertEquals(main.getString(R.string.Status) + ": " + main.getString(R.string.YouAreAPremiumUser),
				((TextView) premium.findViewById(R.id.premium_textView_yourStatus)).getText().toString());
		assertEquals(View.GONE, visibility(premium, R.id.premium_upgrade_button));
		assertEquals(View.GONE, visibility(premium, R.id.premium_downgrade_button));

		// Only with the beta flag does a reopened screen offer a downgrade. Pressing it clears the
		// account, so a fresh screen offers the upgrade again.
		AppUtils.saveBooleanSetting(main, "isBetaUserId", true);
		premium = open(main);
		assertEquals(View.VISIBLE, visibility(premium, R.id.premium_downgrade_button));
		premium.findViewById(R.id.premium_downgrade_button).performClick();
		assertFalse(AppUtils.hasGoogleAccount());
		assertEquals(View.VISIBLE, visibility(open(main), R.id.premium_upgrade_button));
	}
}
