// Stand-in for Google Analytics v3's app tracker (not served by any registry here): one in-memory tracker counting started activities.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
	private static EasyTracker instance;
	/** Activities started and not yet stopped. */
	public int started;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public synchronized void activityStart(Activity activity) {
		// This only counts; the library's version can also send a screen view hit.
		started++;
	}

	public synchronized void activityStop(Activity activity) {
		started--;
	}
}
