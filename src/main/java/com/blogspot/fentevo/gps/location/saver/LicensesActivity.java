package com.blogspot.fentevo.gps.location.saver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicensesActivity extends Activity {
	private ActionBar actionBar;
	final String logTag = "LicensesActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDebug(logTag, "i onCreate(...) 1");
		super.onCreate(savedInstanceState);
		Logger.logDebug(logTag, "i onCreate(...) 2");
		setContentView(R.layout.activity_licenses);
		// The Up button needs the action bar, which exists only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		TextView mTextView = (TextView) findViewById(R.id.apacheLicenseTextView);
		mTextView.setText(readRawText(this, R.raw.apache_license));
		
		if (MainActivity.tracker != null) {
			MainActivity.tracker.set("&cd", "/LicensesActivity");
			MainActivity.tracker.send(MapBuilder.createAppView().build());
		}
	}

	/**
	 * Reads a raw resource as text, appending '\n' after every line including the last. Bytes are
	 * decoded with the platform default charset. Returns null if a read fails, discarding text
	 * already read.
	 */
	public static String readRawText(Context context, int resourceId) {
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		// InputStreamReader is a bridge from byte streams to character streams: It reads bytes and translates them into
		// characters using a specified charset.
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader); //reads text from a character-input stream, 
							//buffering characters so as to provide for the efficient reading of characters, arrays, and lines.
		String line;
		StringBuilder text = new StringBuilder();

		try {
			while ((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e1) {
			return null;
		} finally {
			try { buffreader.close(); } catch (IOException e2) {}
		}
		return text.toString();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDebug(logTag, "i onOptionsItemSelected() 1");
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
