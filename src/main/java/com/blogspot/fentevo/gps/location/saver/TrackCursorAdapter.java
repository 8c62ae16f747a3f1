/*
 * Fills list rows for saved tracks and positions from a cursor. Columns are looked up by name, and
 * a missing column counts as empty. Rows that carry an isParent value get a track summary from the
 * position database. Such rows show distance and time totals and an activity icon, and their
 * coordinate and altitude views are hidden. Other rows show coordinates and altitude instead. The
 * row date gets a relative-age suffix, and beta users also see altitude and speed stats. Every
 * view lookup is null-checked, so the row layout may omit any of these views.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class TrackCursorAdapter extends SimpleCursorAdapter 
{
	/**
	 * Taken from the constructor's context; bindView only sets the title when this is null and
	 * skips all other fields.
	 */
	private Resources resources;
	
	/**
	 * Layout resource that newView inflates for each new row.
	 */
	private int layoutId = 0;
	
	public TrackCursorAdapter(Context context, int layout, Cursor c, String from[], int to[], int flags)
	{
		super(context, layout, c, from, to, flags);
		layoutId = layout;
		resources = context.getResources();
	}

    @Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		int titleIndex = cursor.getColumnIndex("title");
		cursor.getColumnIndex("date");
		int dateIndexAsNumber = cursor.getColumnIndex("dateAsNumber");
		int longitudeIndex = cursor.getColumnIndex("longitude");
		int latitudeIndex = cursor.getColumnIndex("latitude");
		int altitudeIndex = cursor.getColumnIndex("altitude");
		// getColumnIndex returns -1 for an absent column; such values become null and are later
		// shown as empty text.
		String title = titleIndex != -1 ? cursor.getString(titleIndex) : null;
		String dateNumberAsString = dateIndexAsNumber != -1 ? cursor.getString(dateIndexAsNumber) : null;
		String latitude = latitudeIndex != -1 ? cursor.getString(latitudeIndex) : null;
		String longitude = longitudeIndex != -1 ? cursor.getString(longitudeIndex) : null;
		String altitude = altitudeIndex != -1 ? cursor.getString(altitudeIndex) : null;
		TextView titleText = (TextView) view.findViewById(R.id.title); 
		TextView dateText = (TextView) view.findViewById(R.id.date); 
		ImageView activityImageView = (ImageView) view.findViewById(R.id.activity); 
		TextView longitudeText = (TextView) view.findViewById(R.id.longitude);
		TextView latitudeTextView = (TextView) view.findViewById(R.id.latitude);
		TextView altitudeTextView = (TextView) view.findViewById(R.id.altitude);
		
		TextView totalMetersTextView = (TextView) view.findViewById(R.id.totalMeters);
		TextView totalTimeTextView = (TextView) view.findViewById(R.id.totalTime);
		
		TextView totalAltitudeDifferenceTextView = (TextView) view.findViewById(R.id.totalAltitudeDiffererence);
		TextView highestAltitudeTextView = (TextView) view.findViewById(R.id.highestAltitude);
		TextView lowestAltitudeTextView = (TextView) view.findViewById(R.id.lowestAltitude);

		TextView averageSpeedTextView = (TextView) view.findViewById(R.id.averageSpeed);
		TextView maxSpeedTextView = (TextView) view.findViewById(R.id.maxSpeed);
		
		int indexOfID = cursor.getColumnIndex("_id");
		int indexOfIsParent = cursor.getColumnIndex("isParent");
		String idText = indexOfID == -1 ? null : cursor.getString(indexOfID);
		String isParent = indexOfIsParent == -1 ? null : cursor.getString(indexOfIsParent);	
		int totalMeter = 0;
		int totalTime = 0;
		int totalAltitudeDifference = 0;
		int highestAltitude = 0;
		int lowestAltitude = 0;
		float averageSpeed = 0.0F;
		int maxSpeed = 0;
		boolean hasSummary = false;
		int activity = 0;
		
		// A summary lookup happens for any non-null isParent value, even "0". The _id text must
		// then parse as an int, or Integer.valueOf throws.
		if(isParent != null)
		{
			TrackSummary trackSummary = MainActivity.positionDatabase
				.getTrackSummaryByParentId(Integer.valueOf(idText));
			if(trackSummary != null)
			{
				hasSummary = true;
				// Integer division rounds the distance down to a multiple of 10, e.g. 1237 → 123 →
				// 1230.
				totalMeter = trackSummary.getMeters() / 10 * 10;
				totalTime = trackSummary.getTotalTime();
				totalAltitudeDifference = trackSummary.getTotalAltitudeDifference();
				highestAltitude = trackSummary.getHighestAltitude();
				lowestAltitude = trackSummary.getLowestAltitude();
				averageSpeed = trackSummary.getAverageSpeed();
				maxSpeed = trackSummary.getMaxSpeed();
				activity = trackSummary.getType();
			}
		}
		
		GregorianCalendar now = new GregorianCalendar();
		
		long seconds = 0;
		// provided stays 0 if the date column is missing or not numeric; Long.valueOf(null) throws
		// NumberFormatException too, so both cases land in the catch below.
		Long provided = 0L;

		try{provided = Long.valueOf(dateNumberAsString);} 
		catch(NumberFormatException exception){Logger
			.logDebug("PositionCursorAdapter", "i bindView 6, NumberFormatException ved kall til Long.valueOf(...),  "
				+ exception.toString(), true);}
		
		if(provided > 0L)
		{
			// provided is in milliseconds since the epoch; a row stored 150000 ms ago gives
			// seconds = 150.
			seconds = Long.valueOf(now.getTimeInMillis() - provided) / 1000;
		}
		
	    if(titleText != null)
	    {
	    	if(title != null && title.length() > 0) 
	    	{
	    		titleText.setText(title);
	    	}
	    	else
	    	{
	    		titleText.setText("");
	    	}
	    }
		
	    if(resources != null)
	    {
	    	if(dateText != null)
	    	{
			    if(dateNumberAsString != null && dateNumberAsString.length() > 0) 
			    {
			    	// Formats the stored time in the device locale with a medium date and a short
			    	// time; the age suffix below replaces this text when it applies.
			    	String result = DateFormat.getDateTimeInstance
		    			(DateFormat.MEDIUM, DateFormat.SHORT)
		    			.format(new Date(provided));

			    	dateText.setText(result);
			    	
				    // The suffix uses the largest whole unit: under 60 s seconds, under an hour
				    // minutes, under a day hours, else days. An age of 0 or less gets no suffix.
				    if(seconds > 0 && seconds < 60)
					{
						dateText.setText(result + " (" + seconds + " " 
								+ resources.getString(R.string.sekunderSiden) + ")");
					}
				    else
				    if(seconds >= 60 && seconds < (60 * 60))
				    {
				    	// 150 s becomes 2, shown with the plural minutes string; exactly 1 uses
				    	// the singular string.
				    	seconds = seconds / 60;
				    	if(seconds == 1)
				    	{
				    		dateText.setText(result + " (" + String
			    				.valueOf(seconds) + " " + resources
				    			.getString(R.string.minuttSiden) + ")");
				    	}
				    	else
				    	{
				    		dateText.setText(result + " (" + String
			    				.valueOf(seconds) + " " + resources
				    			.getString(R.string.minutterSiden) + ")");
				    	}
				    }
					
					// This is a separate if rather than an else, which still works because both
					// branches above leave seconds below 60. Example: 5400 s → 1 hour, singular
					// string.
					if(seconds >= (60 * 60) && seconds < (60 * 60 * 24))
					{
						seconds = seconds / (60 * 60);
						if(seconds == 1)
						{
					    	dateText.setText(result + " (" + String
		    					.valueOf(seconds) + " " + resources
					    		.getString(R.string.timeSiden) + ")");
						}
						else
						{
					    	dateText.setText(result + " (" + String
		    					.valueOf(seconds) + " " + resources
					    		.getString(R.string.timerSiden) + ")");
						}
					}
					else
					if(seconds >= (60 * 60 * 24))
					{
						// 200000 s / 86400 = 2 days; exactly one day uses a string without a
						// number.
						seconds = seconds / (60 * 60 * 24);
						if(seconds == 1)
						{
							dateText.setText(result + " (" 
								+ resources.getString(R.string.endagSiden) + ")");
						}
						else
						{
							dateText.setText(result + " (" + String
								.valueOf(seconds) + " " + resources
								.getString(R.string.dagerSiden) + ")");
						}
					}
			    }
			    else
			    {
			    	dateText.setText("");
			    }
	    	}
	    	
	    	// activity stays 0 for rows without a summary, so their icon is hidden. Codes 500–503
	    	// select the walking, running, cycling and hiking drawables; any other code hides the
	    	// view.
	    	if(activity >= 0 && activityImageView != null)
		    {
		    	if(String.valueOf(activity).equals("500"))
		    	{
		    		activityImageView.setImageResource(R.drawable.walking_white_22_22);
		    		activityImageView.setVisibility(View.VISIBLE);
		    	}
		    	else
		    	if(String.valueOf(activity).equals("501"))
		    	{
		    		activityImageView.setImageResource(R.drawable.running_white_22_22);
		    		activityImageView.setVisibility(View.VISIBLE);
		    	}
		    	else
		    	if(String.valueOf(activity).equals("502"))
		    	{
		    		activityImageView.setImageResource(R.drawable.cycling_white_22_22);
		    		activityImageView.setVisibility(View.VISIBLE);
		    	}
		    	else
		    	if(String.valueOf(activity).equals("503"))
		    	{
		    		activityImageView.setImageResource(R.drawable.hiking_white_22_22);
		    		activityImageView.setVisibility(View.VISIBLE);
		    	}
		    	else
		    	{
		    		activityImageView.setVisibility(View.GONE);
		    	}
		    }
	    	
	    	String latitudeFormatted = "";
	    	String longitudeFormatted = "";
	    	
	    	// The stored coordinate-unit preference picks the output. In degrees mode
	    	// AppUtils.formatCoordinate is used. Otherwise both values are printed with nine
	    	// decimals, and only when both are present.
	    	String unitAsString = AppUtils.getStringPreference(MainActivity.activity,
    			resources.getString(R.string.CHOOSEN_COORDINATES_UNIT_DB_ID));
	    	
	    	if(unitAsString.equals(resources.getString(R.string.COORDINATES_UNITS_AS_DEGREES_DB_ID)))
			{
	    		latitudeFormatted = "" + AppUtils.formatCoordinate(latitude, false);
				
	    		longitudeFormatted = "" + AppUtils.formatCoordinate(longitude, false);	
			}
	    	else if(latitude != null && longitude != null)
			{
		    	// e.g. "59.9" → "59.900000000"; String.format uses the default locale, so the
		    	// decimal separator can be a comma.
		    	latitudeFormatted = String.format("%.9f", Double.valueOf(Double.valueOf(latitude)));
	    	
		    	longitudeFormatted = String.format("%.9f", Double.valueOf(Double.valueOf(longitude)));
			}

	    	if(latitudeTextView != null)
	    	{
	    		// Rows with a summary are tracks and hide the position-only coordinate and
	    		// altitude views; other rows show them.
	    		if(!hasSummary)
	    		{
	    			latitudeTextView.setVisibility(View.VISIBLE);
				    if(latitude != null && latitude.length() > 0) 
				    {
				    	latitudeTextView.setText(resources.getString(R.string.Lat) + ":" + latitudeFormatted);
				    }
				    else
				    {
				    	latitudeTextView.setText("");
				    }
	    		}
	    		else
	    		{
	    			latitudeTextView.setVisibility(View.GONE);
	    		}
	    	}
	    	
	    	if(longitudeText != null)
	    	{
	    		if(!hasSummary)
	    		{
	    			longitudeText.setVisibility(View.VISIBLE);
				    if(longitude != null && longitude.length() > 0) 
				    {
				    	longitudeText.setText(resources.getString(R.string.Long) + ":" + longitudeFormatted);
				    }
				    else
				    {
				    	longitudeText.setText("");
				    }
	    		}
	    		else
	    		{
	    			longitudeText.setVisibility(View.GONE);
	    		}
	    	}
		    
	    	if(altitudeTextView != null)
	    	{
	    		if(!hasSummary)
	    		{
	    			altitudeTextView.setVisibility(View.VISIBLE);
				    if(altitude != null && altitude.length() > 0) 
				    {
						boolean isUsingFeet = AppUtils.usesFeet(MainActivity.activity);
						
						String altitudeText = resources.getString(R.string.Altitude) + ": " + altitude + " " 
							+ resources.getString(R.string.Meter);
						
				    	// In feet mode the altitude text is parsed as an int and converted with
				    	// AppUtils.metersToFeet. Otherwise the stored text is shown as-is with the
				    	// meter label.
				    	if(isUsingFeet)
				    	{
				    		altitudeText = resources.getString(R.string.Altitude) + ": "
				    			+ String.valueOf(AppUtils.metersToFeet(Integer.valueOf(altitude))) 
				    			+ " " + resources.getString(R.string.Feet);
				    	}
				    	
				    	altitudeTextView.setText(altitudeText);
				    }
				    else
				    {
				    	altitudeTextView.setText("");
				    }
	    		}
    			else
    			{
	    			altitudeTextView.setVisibility(View.GONE);
    			}
	    	}
		    
	    	
		    // The distance is first shown in meters. Only above 1000 is it re-rendered in the
		    // chosen unit: miles, nautical miles, or kilometers for any other value. If the
		    // preference is null, the meter text stays, and exactly 1000 stays in meters.
		    if(totalMetersTextView != null)
		    {
		    	totalMetersTextView.setVisibility(View.VISIBLE);
		    	if(totalMeter > 0)
		    	{
		    		totalMetersTextView.setText(String.valueOf(totalMeter) + " " 
		    			+ resources.getString(R.string.meter));
		    		if(totalMeter > 1000)
		    		{
		    			String selectedDistanceUnit = AppUtils
		    				.getStringPreference(MainActivity.activity, 
			    				resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID));
		    			
		    			if(selectedDistanceUnit != null)
		    			{
		    				if(selectedDistanceUnit.equals(resources.getString(R.string.DISTANCE_UNITS_AS_MILES_DB_ID)))
		    				{
		    		    		String milesAsText = AppUtils.formatMiles(totalMeter);
		    		    		totalMetersTextView.setText(milesAsText + " " + resources.getString(R.string.Miles));
		    				}
		    				else
		    				if(selectedDistanceUnit.equals(resources
		    					.getString(R.string.DISTANCE_UNITS_AS_NAUTICAL_MILES_DB_ID)))
		    				{
		    		    		String miles = AppUtils.formatNauticalMiles(totalMeter);
		    		    		totalMetersTextView.setText(miles + " " + resources.getString(R.string.NauticalMiles));
		    				}
		    				else
		    				{
		    		    		String km = AppUtils.formatKilometers(totalMeter);
		    		    		totalMetersTextView.setText(km + " " + resources.getString(R.string.Km));
		    				}
		    			}
		    		}
		    	}
		    	else
		    	{
		    		totalMetersTextView.setText("");
		    	}
		    }
	    	
		    if(totalTimeTextView != null)
		    {
		    	totalTimeTextView.setVisibility(View.VISIBLE);
		    	// A zero or negative total time leaves the view empty instead of showing a zero
		    	// duration.
		    	if(totalTime > 0)
		    	{
		    		totalTimeTextView.setText(AppUtils.formatDuration(totalTime));
		    	}
		    	else
		    	{
		    		totalTimeTextView.setText("");
		    	}
		    }
	    	
	    	// These stats appear only for beta users and use fixed metric labels whatever the feet
	    	// setting. Rows without a summary show the zero defaults.
	    	if(AppUtils.isBetaUser())
	    	{
			    if(totalAltitudeDifferenceTextView != null)
			    {
			    	totalAltitudeDifferenceTextView.setText("T: " + totalAltitudeDifference + " m");
			    	totalAltitudeDifferenceTextView.setVisibility(View.VISIBLE);
			    }
			    
			    if(highestAltitudeTextView != null)
			    {
			    	highestAltitudeTextView.setText("H: " + highestAltitude + " m");
			    	highestAltitudeTextView.setVisibility(View.VISIBLE);
			    }
			    
			    if(lowestAltitudeTextView != null)
			    {
			    	lowestAltitudeTextView.setText("L: " + lowestAltitude + " m");
			    	lowestAltitudeTextView.setVisibility(View.VISIBLE);
			    }
			    
			    if(averageSpeedTextView != null)
			    {
			    	// The float average speed and the int max speed both go through
			    	// AppUtils.kmhFromMetersPerSec.
			    	averageSpeedTextView.setText("A: " + AppUtils
		    			.kmhFromMetersPerSec(averageSpeed) + " km/t");
			    	averageSpeedTextView.setVisibility(View.VISIBLE);
			    }
			    
			    if(maxSpeedTextView != null)
			    {
			    	maxSpeedTextView.setText("M: " + AppUtils.kmhFromMetersPerSec(maxSpeed) + " km/t");
			    	maxSpeedTextView.setVisibility(View.VISIBLE);
			    }
		    }
	    }
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Binds from the adapter's own current cursor, not the argument. CursorAdapter.getView
		// calls bindView after newView anyway, so the row is bound again straight after this.
		Cursor currentCursor = getCursor();
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layoutId, parent, false);
		bindView(v, context, currentCursor);
		return (v);
	}
}
