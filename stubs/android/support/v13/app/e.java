// Stand-in for support-v13's fragment state pager adapter (not served by any registry here): like d, but pages left behind are removed.
package android.support.v13.app;

import android.app.FragmentManager;

public abstract class e extends d {
	public e(FragmentManager manager) {
		super(manager, true);
	}
}
