// Stand-in for Google Analytics v3's app tracker (not served by any registry here): one in-memory tracker counting started activities.
package com.google.b.a.a;

import android.app.Activity;
import android.content.Context;

public class l extends ak {
	private static l instance;
	/** Activities started and not yet stopped. */
	public int started;

	private l() {
	}

	public static synchronized l a(Context context) {
		if (instance == null)
			instance = new l();
		return instance;
	}

	public synchronized void a(Activity activity) {
		started++;
	}

	public synchronized void b(Activity activity) {
		started--;
	}
}
