// Stand-in for support-v13's FragmentStatePagerAdapter (not served by any registry here): like FragmentPagerAdapter, but pages left behind are removed.
package android.support.v13.app;

import android.app.FragmentManager;

public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapter {
	public FragmentStatePagerAdapter(FragmentManager manager) {
		// Unlike the library, a removed page's saved state is not kept for its return.
		super(manager, true);
	}
}
