package com.blogspot.fentevo.gps.location.saver;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.MapBuilder;

/**
 * Seven-page intro wizard. Its action bar offers previous, and next or finish depending on the
 * page.
 */
public class IntroInfoScreenSlideActivity extends android.support.v4.app.FragmentActivity {

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous and next wizard steps.
     */
    private ViewPager viewPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter pagerAdapter;
	/**
	 * Id of the added Next/Finish item, kept apart from the ids in the inflated menu.
	 */
	final int nextMenuId = 1504;
	  final String logTag = "IntroInfoScreenSlideActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_info_screen_slide);

        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The framework FragmentManager is used to match the adapter's base class.
        pagerAdapter = new SlidePagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Rebuild the action bar items, since they depend on the current page
                invalidateOptionsMenu();
            }
        });
        
        if (MainActivity.tracker != null) {
    		MainActivity.tracker.set("&cd",
    				"/IntroInfoScreenSlideActivity");
    		MainActivity.tracker.send(MapBuilder.createAppView().build());
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_intro_info_screen_slide, menu);
        menu.findItem(R.id.action_previous).setEnabled(viewPager.getCurrentItem() > 0);
  		// Add either a "next" or "finish" button to the action bar, depending on which page is currently selected.
        menu.add(Menu.NONE, nextMenuId, Menu.NONE,
                (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) ? R.string.Finish : R.string.Next)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDebug(logTag, "onOptionsItemSelected(...), item.id: " + item.getItemId());
        switch (item.getItemId()) {
            case R.id.action_previous:
                // Go to the previous step in the wizard. If there is no previous step,
                // setCurrentItem will do nothing.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                return true;

            case nextMenuId:
                // Advance to the next step in the wizard. If there is no next step, setCurrentItem
                // will do nothing.
            	Logger.logDebug(logTag, "onOptionsItemSelected(...), item.id: " + item.getItemId() + ", case NEXT");
                // On the last page this step does nothing. The item's title is then "Finish",
                // because the menu is rebuilt on every page change, so the activity closes.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                if (item.getTitle().equals(getString(R.string.Finish))) {
                	finish();
                }
                return true;

            case android.R.id.home:
                // Up button: navigate to the main activity
            	NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
                return true;
             default:
            	Logger.logDebug(logTag, "onOptionsItemSelected(...), item.id: " + item.getItemId() + ", case default");
            	// should perform "finish" operation
            	if (item.getTitle().equals(getString(R.string.Finish))) {
                	finish();
                } else { 
            	return super.onOptionsItemSelected(item);
                }
        }
		// Reached only after finish() in the default branch.
		return true;
	}
	
    /**
     * A pager adapter that provides the seven intro pages in sequence.
     */
    private class SlidePagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
        public SlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position runs from 0 to 6, one fragment per page.
            return IntroSlideFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 7;
        }
    }
}
