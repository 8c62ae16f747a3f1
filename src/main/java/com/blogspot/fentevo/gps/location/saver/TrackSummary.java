/*
 * Holds the totals of one track: distance, time, speeds, altitude extremes and a numeric activity
 * type. Each instance also gets a date text and a millisecond timestamp from the clock when it is
 * built. The altitude getters add a user-set offset read from preferences through MainActivity's
 * static activity and resources, which must already be set. getTypeName turns the type code into a
 * display name from AppUtils.activityTypes.
 */
package com.blogspot.fentevo.gps.location.saver;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class TrackSummary implements Comparable
{

	public int compareWith(TrackSummary position2)
	{
		int result = 0;
		return(result);
	}

	/**
	 * Stays -1 until setIndex is called; getIndex is its only reader here.
	 */
	int index = -1;
	private String title = null;
	private String dateText = null;
	/**
	 * Milliseconds since the epoch as decimal text, taken at construction unless replaced through
	 * setTimestamp.
	 */
	private String timestamp;
	
	private int trackId;
	private int meters;
	private int totalTime;
	private float averageSpeed;
	private int maxSpeed;
	private int totalAltitudeDifference;
	private int highestBase;
	private int lowestBase;
	private int type;
	static SimpleDateFormat fullDateFormat = new SimpleDateFormat
		("EEE, dd MMM yyyy HH:mm:ss Z");
	/**
	 * The pattern gives hour:minute, then the day, abbreviated month and year, in the default
	 * locale.
	 */
	static SimpleDateFormat shortDateFormat = new SimpleDateFormat
		("HH:mm dd. MMM yyyy");

	/**
	 * Starts an empty summary: trackId -1, every number zero, title null, with the date and
	 * timestamp of now.
	 */
	public TrackSummary()
	{
		GregorianCalendar now = new GregorianCalendar();        
        dateText = shortDateFormat.format(now.getTime());
        timestamp = "" + now.getTimeInMillis();
        trackId = -1;
        meters = 0;
        totalTime = 0;
        averageSpeed = 0.0f;
        maxSpeed = 0;
        totalAltitudeDifference = 0;
        highestBase = 0;
        lowestBase = 0;
        type = 0;
	}

	/**
	 * Parameter order differs from the field order: highestBase and lowestBase come before
	 * totalAltitudeDifference, so positional callers must follow this signature.
	 */
	public TrackSummary(int trackId, String title, int meters, int totalTime, 
			float averageSpeed, int maxSpeed, int highestBase, int lowestBase, int totalAltitudeDifference, int type)
	{
        this.title = title;
		GregorianCalendar now = new GregorianCalendar();        
        dateText = shortDateFormat.format(now.getTime());
        timestamp = "" + now.getTimeInMillis();
        this.trackId = trackId;
        this.meters = meters;
        this.totalTime = totalTime;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.highestBase = highestBase;
        this.lowestBase = lowestBase;
        this.totalAltitudeDifference = totalAltitudeDifference;
        this.type = type;
	}

	public int getIndex()
	{
		return(index);
	}

	public void setAverageSpeed(float averageSpeed)
	{
		this.averageSpeed = averageSpeed;
	}
	
	public void setIndex(int value)
	{
		index = value;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTrackId(int value)
	{
		trackId = value;
	}

	public void setDateText(String value)
	{
		dateText = value;
	}

	public String getDateText()
	{
		return dateText;
	}

	public void setMeters(int value)
	{
		meters = value;
	}

	public void setTimestamp(String value)
	{
		timestamp = value;
	}

	@Override
	public int compareTo(Object another)
	{
		return compareWith((TrackSummary) another);
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public void setTotalTime(int value)
	{
		totalTime = value;
	}

	public int getTrackId()
	{
		return trackId;
	}

	public void setMaxSpeed(int value)
	{
		maxSpeed = value;
	}

	public int getMeters()
	{
		return meters;
	}

	public void setTotalAltitudeDifference(int value)
	{
		totalAltitudeDifference = value;
	}

	public int getTotalTime()
	{
		return totalTime;
	}

	public void setHighestBase(int value)
	{
		highestBase = value;
	}

	public float getAverageSpeed()
	{
		return averageSpeed;
	}

	public void setLowestBase(int value)
	{
		lowestBase = value;
	}

	public int getHighestBase()
	{
		return highestBase;
	}

	public int getLowestBase()
	{
		return lowestBase;
	}

	public int getMaxSpeed()
	{
		return maxSpeed;
	}

	public void setType(int value)
	{
		type = value;
	}

	public int getTotalAltitudeDifference()
	{
		return totalAltitudeDifference;
	}

	/**
	 * Adds the stored offset to the raw value, e.g. highestBase 120 with offset -15 gives 105;
	 * getLowestAltitude does the same for lowestBase.
	 */
	public int getHighestAltitude()
	{
		int result = highestBase;
		int altitudeOffset = AppUtils.getIntPreference
			(MainActivity.activity, MainActivity.resources
			.getString(R.string.ALTITUDE_OFFSET_VALUE_DB_ID));
		result += altitudeOffset;
		return result;
	}

	public int getLowestAltitude()
	{
		int result = lowestBase;
		int altitudeOffset = AppUtils.getIntPreference
			(MainActivity.activity, MainActivity.resources
				.getString(R.string.ALTITUDE_OFFSET_VALUE_DB_ID));
		result += altitudeOffset;
		return result;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Scans the type table rows: column 0 holds the code as text and column 1 the name. The first
	 * match wins, e.g. type 502 matches the row whose code is "502". Returns an empty string if
	 * the table is null or nothing matches.
	 */
	public String getTypeName()
	{
		String typeName = "";
		String[][] activityTypes = AppUtils.activityTypes(MainActivity.resources);
		if(activityTypes != null)
		{
			for(int i = 0; i < activityTypes.length; i++)
			{
				if(activityTypes[i][0].equals(String.valueOf(type)))
				{
					typeName = activityTypes[i][1];
					break;
				}
			}
		}
		return typeName;
	}
}
