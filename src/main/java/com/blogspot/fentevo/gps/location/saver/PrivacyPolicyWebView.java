/*
 * Displays a fixed privacy policy web page in a zoomable WebView with JavaScript turned off; the
 * back and resume overrides only add logging around the default behavior.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PrivacyPolicyWebView extends Activity {

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
    	// Logs after super.onBackPressed, which by default finishes the activity.
    	Logger.logDebug("PrivacyPolicyWebView", "i onBackPressed()");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        WebView webview = (WebView) findViewById(R.id.webview1);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(true);
        String webAddress = "http://developer-blog.example/p/privacy-policy.html";
        webview.loadUrl(webAddress);
	}

    @Override
    protected void onResume() {
        super.onResume();
    	Logger.logDebug("PrivacyPolicyWebView", "i onResume()");
    }
	

}
