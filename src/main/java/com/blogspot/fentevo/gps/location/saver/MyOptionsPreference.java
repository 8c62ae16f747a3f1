/*
 * Preference subclass whose three constructors and onBindView only call the matching base class
 * code, so it behaves exactly like a plain Preference in any setting screen.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class MyOptionsPreference extends Preference {
	 public MyOptionsPreference(Context context) {
	        super(context);
	    }

	    public MyOptionsPreference(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public MyOptionsPreference(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    @Override
	    protected void onBindView(View view) {
	        super.onBindView(view);
	    }
}
