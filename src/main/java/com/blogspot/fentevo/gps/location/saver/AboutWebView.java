/*
 * Shows an about page in one web view with JavaScript disabled and zoom allowed, and logs back
 * presses and resumes through Logger for debugging.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AboutWebView extends Activity 
{
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.logDebug("AboutWebView", "i onBackPressed()");
    }

	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.webview);

	       WebView myWebView = (WebView) findViewById(R.id.webview1);
	        WebSettings webSettings = myWebView.getSettings();
	        // With JavaScript off, scripts on the loaded page do not run, while setSupportZoom
	        // still lets the view accept zooming.
	        webSettings.setJavaScriptEnabled(false);
	        webSettings.setSupportZoom(true);
	        myWebView.loadUrl("http://author-blog.example/p/about-me.html");
	        
	 }
	 
		@Override
		protected void onResume() {
			 super.onResume();
		        Logger.logDebug("AboutWebView", "i onResume()");
		}
	 
	
}
