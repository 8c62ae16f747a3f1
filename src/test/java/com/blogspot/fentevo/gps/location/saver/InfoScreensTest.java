/*
 * Opens the licenses, about and privacy screens from their options tab rows and checks what each
 * one shows.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest
{
	private static Activity open(MainActivity main, String row, Class<? extends Activity> screen)
	{
		// Uses the row's intent as is and takes the screen through setup.
		return Robolectric.buildActivity(screen, AppDriver.tap(main, row))
				.setup().get();
	}

	@Test
	public void licensesAboutAndPrivacyPolicyShowTheirPages()
	{
		MainActivity main = AppDriver.start(true);
		Activity licenses = open(main, "licensesButton", LicensesActivity.class);
		String text = ((TextView) licenses.findViewById(R.id.apacheLicenseTextView)).getText().toString();
		assertTrue(text.contains("Apache License"));
		// The license text must be complete to its last line, trailing newline included.
		assertTrue(text.endsWith("limitations under the License.\n"));
		// Selecting the home item must finish the licenses screen.
		licenses.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(licenses.isFinishing());

		// Robolectric's WebView records the address without loading it.
		Activity about = open(main, "aboutButton", AboutWebView.class);
		// The about screen's web view must have been given its page address.
		assertEquals("http://author-blog.example/p/about-me.html",
				shadowOf((WebView) about.findViewById(R.id.webview1)).getLastLoadedUrl());
		// The web screens stay open after loading.
		assertFalse(about.isFinishing());
		Activity privacy = open(main, "privacyPolicyButton", PrivacyPolicyWebView.class);
		WebView page = (WebView) privacy.findViewById(R.id.webview1);
		assertEquals("http://developer-blog.example/p/privacy-policy.html", shadowOf(page).getLastLoadedUrl());
		// The privacy page is loaded with JavaScript disabled.
		assertFalse(page.getSettings().getJavaScriptEnabled());
		assertFalse(privacy.isFinishing());
	}
}
