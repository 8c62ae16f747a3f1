/*
 * ListPreference subclass whose two constructors and onBindView only pass through to the base
 * class, so it behaves exactly like a ListPreference.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

public class MyOptionsListPreference extends ListPreference {
	 public MyOptionsListPreference(Context context) {
	        super(context);
	    }

	    public MyOptionsListPreference(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    @Override
	    protected void onBindView(View view) {
	        super.onBindView(view);
	    }
}
