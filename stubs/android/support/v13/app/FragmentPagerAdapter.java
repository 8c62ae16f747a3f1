// Stand-in for support-v13's FragmentPagerAdapter (not served by any registry here): shows framework Fragments as pages; pages left behind are detached and reused.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager manager;
	private final boolean removeOld;
	private FragmentTransaction transaction;
	private Fragment current;

	public FragmentPagerAdapter(FragmentManager manager) {
		this(manager, false);
	}

	FragmentPagerAdapter(FragmentManager manager, boolean removeOld) {
		this.manager = manager;
		this.removeOld = removeOld;
	}

	/** The page's fragment. */
	public abstract Fragment getItem(int position);

	private FragmentTransaction transaction() {
		if (transaction == null)
			transaction = manager.beginTransaction();
		return transaction;
	}

	private static void show(Fragment fragment, boolean shown) {
		fragment.setMenuVisibility(shown);
		if (Build.VERSION.SDK_INT >= 15)
			fragment.setUserVisibleHint(shown);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The tag ends with the position, whereas the library uses getItemId(position), which also
		// defaults to the position; an override of getItemId therefore changes nothing here.
		String tag = "android:switcher:" + container.getId() + ":" + position;
		Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment != null) {
			transaction().attach(fragment);
		} else {
			fragment = getItem(position);
			transaction().add(container.getId(), fragment, tag);
		}
		if (fragment != current)
			show(fragment, false);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (removeOld)
			transaction().remove((Fragment) object);
		else
			transaction().detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (object == current)
			return;
		if (current != null)
			show(current, false);
		current = (Fragment) object;
		if (current != null)
			show(current, true);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			manager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
