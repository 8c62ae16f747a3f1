/*
 * Shows whether the user counts as premium and lets them become one by picking a Google account,
 * which is then posted to a newsletter backend on a background thread and stored as a preference.
 * onCreate stores the resources and this activity in static fields that setPremiumStatusTexts,
 * clickButtonHandler and onActivityResult read, so it must run before any of them. The upgrade
 * button opens the account picker. onActivityResult passes the chosen name to
 * registerNewsletterEmail, waits, and then redraws the status from AppUtils.hasGoogleAccount. Ad
 * loading, resuming and destroying follow the activity lifecycle, and analytics events go through
 * MainActivity.tracker.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PremiumActivity extends Activity {
	final String tag = "PremiumActivity";
	/**
	 * Shared static handles filled in by onCreate and read by the status, click and result code,
	 * so they always hold whichever instance was created last.
	 */
	static Resources resources;
	static Activity activity;
	private PublisherAdView adView;
	
	/**
	 * Request code that ties the account picker launched by the upgrade button to its result in
	 * onActivityResult.
	 */
	final int premiumRequestCode = 4030;
	
	/**
	 * Switches the status area between two states based on AppUtils.hasGoogleAccount. With an
	 * account, the status line shows, the upgrade button hides, and the downgrade button is shown
	 * only for beta users; a non-beta user's downgrade button keeps whatever visibility it already
	 * had. Without an account, only the upgrade button shows.
	 */
	private void setPremiumStatusTexts() {
		TextView premiumTextView_yourStatus = (TextView)findViewById(R.id.premium_textView_yourStatus);
		Button premium_upgrade_button = (Button)findViewById(R.id.premium_upgrade_button);
		Button premium_downgrade_button = (Button)findViewById(R.id.premium_downgrade_button);
		
		Logger.logDebug(tag, "setPremiumStatusTexts(), Utils.isPremiumUser(): " + AppUtils.hasGoogleAccount());
		if (AppUtils.hasGoogleAccount()) {
			premiumTextView_yourStatus.setText(resources.getString(R.string.Status) + ": " + resources.getString(R.string.YouAreAPremiumUser));
			premiumTextView_yourStatus.setVisibility(View.VISIBLE);
			premium_upgrade_button.setVisibility(View.GONE);
			if (AppUtils.isBetaUser()) {
				premium_downgrade_button.setVisibility(View.VISIBLE);
			}
			
		} else {
			premiumTextView_yourStatus.setVisibility(View.GONE);
			premium_upgrade_button.setVisibility(View.VISIBLE);
			premium_downgrade_button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts the account name with fixed do and a fields off the main thread, and stores it under
	 * the googleAccountNameId preference through MainActivity.activity. Any exception, including a
	 * non-200 reply or a bad URL, is logged and swallowed, so the caller can only see a failure by
	 * the preference staying unset.
	 */
	private void registerNewsletterEmail(final String accountName) {
		// Registrerer her e-posten for nyhetsbrev og oppgradering
		new AsyncTask<Void, Void, Void>() {
		    @Override
		    protected Void doInBackground(Void... params) {
	    		String googleLocationSaverScriptURL = "https://app-backend.example/newsletter";
	    		
	            Map<String, String> data = new HashMap<String, String>();
	            data.put("do", "2");
	            data.put("a", "2");
	            data.put("e", accountName);		// e-post
	            
	    		Activity mainActivity = MainActivity.activity;
	    		try {
		            postForm(googleLocationSaverScriptURL, data);
	    			// Reached only when postForm did not throw, so a failed registration leaves
	    			// the preference unchanged.
	    			AppUtils.savePreferenceString(mainActivity, "googleAccountNameId", accountName);
	    		} catch (Exception e) {
	    			Logger.logError(tag, "doInBackground(...) Exception when trying to register email for newsletter, e: " + e.toString() + ", message: " + e.getMessage());
	    		}
	    		return null;
		    }

		    @Override
		    protected void onPostExecute(Void result) {
		    }
		}.execute(null, null, null);
		
	}
	
    /**
     * Writes all pairs as key=value joined by '&' in the map's iteration order, so {do=2, a=2} may
     * go out as "a=2&do=2". An empty map gives an empty body of length 0. It throws IOException
     * for network failure or any status other than 200, and the connection is always disconnected.
     */
    @SuppressWarnings("resource")
	private void postForm(String postURL, Map<String, String> data) throws IOException
    {
    	Logger.logDebug(tag, "i post(...) 2");

        // Build the post content first so we can fail on bad data.
        URL url;
        try
        {
            url = new URL(postURL);
        }
        catch (MalformedURLException e)
        {
            // Turned into an unchecked exception, so an unparsable address is not covered by the
            // method's throws IOException.
            throw new IllegalArgumentException("invalid url: " + postURL);
        }

        StringBuilder postContent = new StringBuilder();
        Iterator<Map.Entry<String, String>> items = data.entrySet().iterator();
        while (items.hasNext()) {
            Map.Entry<String, String> i = items.next();

            postContent.append(i.getKey()).append('=').append(i.getValue());

            // The separator goes only between entries, so the body never ends with '&'.
            if (items.hasNext()) {
                postContent.append('&');
            }
        }

        String postString = postContent.toString();
        
        Logger.logDebug(tag, "post(...) Posting '" + postString + "' to " + url);

        byte[] dataToSend = postString.getBytes();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming requires writing exactly this many bytes; the length comes
            // from the same array that is written below, which keeps the two equal.
            conn.setFixedLengthStreamingMode(dataToSend.length);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(dataToSend);
            // The body must be fully written and the stream closed before getResponseCode, which
            // completes the request and reads the reply.
            out.close();

            int responseCode = conn.getResponseCode();
            Logger.logDebug(tag, "i post(...) 7, status: " + responseCode);

            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("post(...) Post failed with error code " + responseCode);
            }
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

	
	/**
	 * Dispatches by view id. Upgrade opens the account chooser limited to "com.google" accounts
	 * and always prompting. Downgrade clears googleAccountNameId, the key registerNewsletterEmail
	 * writes, without redrawing the status texts.
	 */
	public void clickButtonHandler(View view) {
		switch(view.getId()) {
	        case R.id.premium_upgrade_button:
	        	Intent i = com.google.android.gms.common.AccountPicker.newChooseAccountIntent(null, null, new String[] {"com.google"}, true, null, null, null, null);
	            startActivityForResult(i, premiumRequestCode);
	        	break;
	        case R.id.premium_downgrade_button:
	        	AppUtils.savePreferenceString(activity, "googleAccountNameId", null);
	        	break;
		}
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Logger.logDebug(tag, "i onActivityResult(...) requestCode: " + requestCode + ", resultCode: " + resultCode);
    	
        // Sent for every result delivered here, before the request code is checked, so unrelated
        // results are counted as tries too.
        MainActivity.tracker.send(MapBuilder.createEvent("Premium account", "New premium account try", "New premium account try", null).set("&sc", "start").build());
        
		if (requestCode == premiumRequestCode) {
			if (resultCode == RESULT_OK) {
				// "authAccount" is the extra in which the account chooser returns the selected
				// account name.
				String accountName = data.getStringExtra("authAccount");
				Logger.logDebug(tag, "i onActivityResult(...), accountName: " + accountName);
				registerNewsletterEmail(accountName);
				// The status refresh below depends on what the background task stores, so this
				// blocks the calling thread for four seconds. If the post takes longer, the status
				// may be read before the preference is written.
				try {
	    			Thread.sleep(4000);		// Wait for the background registration
	    		} catch (InterruptedException e) {}
				
				setPremiumStatusTexts();
    			if (!AppUtils.hasGoogleAccount()) {
    				// Bruker har ikke opprette konto i appen
    	        	String not_ok = resources.getString(R.string.ThisRequiresAnActiveInternetConnection);
    	    		Toast.makeText(activity.getBaseContext(), not_ok, Toast.LENGTH_LONG).show();
    	            MainActivity.tracker.send(MapBuilder.createEvent("Premium account", "New premium account not ok", "New premium account not ok", null).set("&sc", "start").build());
    			} else {
    				// Bruker har opprette konto i appen
    	            MainActivity.tracker.send(MapBuilder.createEvent("Premium account", "New premium account ok", "New premium account ok", null).set("&sc", "start").build());
    			}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsletter);
    	Logger.logDebug(tag, "i onCreate 1");

		resources = getResources();
		activity = this;
        
		setPremiumStatusTexts();
		
        TextView textView_feature1 = (TextView)findViewById(R.id.premium_textView_feature1);
        TextView textView_feature2 = (TextView)findViewById(R.id.premium_textView_feature2);
        TextView textView_feature3 = (TextView)findViewById(R.id.premium_textView_feature3);
        TextView textView_feature4 = (TextView)findViewById(R.id.premium_textView_feature4);
        TextView textView_freeUpgrade = (TextView)findViewById(R.id.premium_textView_freeUpgrade);
        
        // Feature 1 and the free-upgrade notice are hidden, so only the bulleted features 2 to 4
        // appear.
        textView_feature1.setVisibility(View.GONE);
        textView_feature2.setText("* " + resources.getString(R.string.Search));
        textView_feature2.setVisibility(View.VISIBLE);
        textView_feature3.setText("* " + resources.getString(R.string.FindSimilarTracks));
        textView_feature3.setVisibility(View.VISIBLE);
        textView_feature4.setText("* " + resources.getString(R.string.MoreFeaturesComingSoon));
        textView_feature4.setVisibility(View.VISIBLE);
        textView_freeUpgrade.setText(resources.getString(R.string.FreeUpgradeBeforeJune2014));
        textView_freeUpgrade.setVisibility(View.GONE);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If API 11+, then show up button in action bar as done/home button
        	final ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        } 
	
        if (MainActivity.tracker != null) {
	    	// The screen name is set on the tracker before the app-view hit is sent, so the hit is
	    	// recorded under it.
	    	MainActivity.tracker.set("&cd", "/NewsletterActivity");
	        MainActivity.tracker.send(MapBuilder.createAppView().build());
        }
		
        // Look up the AdView as a resource and load a request.
        adView = (PublisherAdView) this.findViewById(R.id.ad_view);
        // The ad view is always looked up so that onResume and onDestroy can use it, but a request
        // is loaded only when AppUtils.showsAds allows it.
        if (AppUtils.showsAds(this)) {
            com.google.android.gms.ads.doubleclick.PublisherAdRequest adRequest = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        
	}

	@Override
	protected void onDestroy() {
        // The ad view is released before the superclass teardown runs.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		Logger.logDebug(tag, "i onOptionsItemSelected() 1");
        // handle the menu actions  
        switch (item.getItemId()) {
            // The action bar up button enabled in onCreate simply closes this screen.
            case android.R.id.home:
            	finish();
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	   @Override
	    public void onResume() {
	      super.onResume();
	         if (adView != null) {
	             adView.resume();
	         }
	    }
}
