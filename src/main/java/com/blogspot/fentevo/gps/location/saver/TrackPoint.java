/*
 * Holds one saved position or track point, with coordinates, altitude and timestamp kept as
 * strings, plus a parent flag and a parentId. Sorting goes through compareTo, which casts and
 * hands off to compareWith for newest-first order. The two altitude helpers add the same stored
 * offset preference, one to a raw double reading and one to the altitude string kept here.
 */
package com.blogspot.fentevo.gps.location.saver;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * One stored position or track point. Equality and hashing both use timestamp, description and title, so keep the two
 * methods in step when adding fields.
 */
public class TrackPoint implements Comparable
{
	/**
	 * Starts as "0" so getAltitudeText can parse it before setAltitude has been called.
	 */
	private String altitude = "0";

	/**
	 * Newer tracks come first because the other track's timestamp is compared against this one.
	 * Timestamps are millisecond strings compared as text, which matches numeric order only while
	 * both have the same number of digits. A null other gives 1.
	 */
	public int compareWith(TrackPoint track2)
	{
		int result = 1;

		if (track2 != null)
		{
			result = track2.timestamp.compareTo(timestamp);
		}

		return result;
	}

	/**
	 * Stays -1 until setIndex assigns a value.
	 */
	int index = -1;
	private String title = "";
	private String longitude;
	private String latitude;
	/**
	 * Defaults to the creation time in milliseconds, stored as text.
	 */
	private String timestamp = "" + new GregorianCalendar().getTimeInMillis();
	private String description = null;
	private boolean parent;
	/**
	 * Stays -1 until setParentId is called.
	 */
	private int parentId = -1;
	private int speed = 0;
	private int accuracy = 0;

	/**
	 * Shared by every point; the full pattern ends with the numeric zone offset (Z), and the short
	 * one leaves the zone out.
	 */
	static SimpleDateFormat fullDateFormat = new SimpleDateFormat
		("EEE, dd MMM yyyy HH:mm:ss Z");
	static SimpleDateFormat shortDateFormat = new SimpleDateFormat
		("HH:mm.ss dd. MMM yyyy");

	/**
	 * Adds the stored altitude offset to the altitude truncated toward zero, e.g. 123.9 with
	 * offset 5 gives 128. Needs MainActivity.activity and resources to be set.
	 */
	public static int offsetAltitude(double altitude)
	{
		// The offset is read from preferences on every call, so a changed setting applies to the
		// very next reading.
		int currentOffset = AppUtils.getIntPreference
			(MainActivity.activity, MainActivity.resources
				.getString(R.string.ALTITUDE_OFFSET_VALUE_DB_ID));

		int an = currentOffset + Double.valueOf(altitude).intValue();

		return(an);
	}

	public String getTitle()
	{
		return title;
	}

	public void setIndex(int value)
	{
		index = value;
	}

	public void setTitle(String newTitle)
	{
		// The title is trimmed on the way in, and a null title throws.
		this.title = newTitle.trim();
	}

	public void setParent(boolean value)
	{
		this.parent = value;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public void setParentId(int number)
	{
		this.parentId = number;
	}

	public void setTimestamp(String value)
	{
		this.timestamp = value;
	}

	public int getIndex()
	{
		return(index);
	}

	public void setSpeed(int value)
	{
		speed = value;
	}

	public void setLatitude(String value)
	{
		latitude = value;
	}

	@Override
	public int compareTo(Object another)
	{
		// Any argument that is not a TrackPoint fails the cast with ClassCastException. With
		// TrackPoints, Collections.sort orders newest first, e.g. timestamps "1000" and "2000"
		// come out as "2000", "1000".
		return compareWith((TrackPoint) another);
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setAccuracy(int value)
	{
		accuracy = value;
	}

	public void setLongitude(String value)
	{
		longitude = value;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setAltitude(String value)
	{
		altitude = value;
	}

	public String getAltitude()
	{
		return altitude;
	}

	@Override
	public boolean equals
	(Object obj)
	{
		// Starts true, and each field check below can only clear it. The result is therefore true
		// only when timestamp, description and title all match, with two nulls counting as a
		// match.
		boolean isEqual = true;
		if (this == obj)
			isEqual = true;
		else if (obj == null)
			isEqual = false;
		else if (getClass() != obj.getClass())
			isEqual = false;
		else
		{
			TrackPoint other = (TrackPoint) obj;
			if (timestamp == null)
			{
				if (other.timestamp != null)
					isEqual = false;
			}
			else if (!timestamp.equals(other.timestamp))
				isEqual = false;
			if (description == null)
			{
				if (other.description != null)
					isEqual = false;
			}
			else if (!description.equals(other.description))
				isEqual = false;
			if (title == null)
			{
				if (other.title != null)
					isEqual = false;
			}
			else if (!title.equals(other.title))
				isEqual = false;
		}
		return(isEqual);
	}

	public String getAltitudeText()
	{
		// The altitude must be an integer string or this throws NumberFormatException. For
		// example, "10" plus a stored offset of 5 gives "15".
		Integer integer = Integer.valueOf(altitude);

		Integer currentOffset = AppUtils.getIntPreference
			(MainActivity.activity, MainActivity.resources
				.getString(R.string.ALTITUDE_OFFSET_VALUE_DB_ID));

		currentOffset += integer;

		return(currentOffset.toString());
	}

	public int getParentId()
	{
		return(parentId);
	}

	public boolean isParent()
	{
		return(parent);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals, so equal points hash alike. With all three fields null
		// the result is 31*31*31 = 29791.
		result = prime * result
			+
			((timestamp == null) ? 0 : timestamp.hashCode());
		result = prime * result
			+
			((description == null) ? 0 : description.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return(result);
	}

	public int getSpeed()
	{
		return(speed);
	}

	public int getAccuracy()
	{
		return(accuracy);
	}

	@Override
	public String toString()
	{
		// An unset description prints as the text "null" through string concatenation.
		return "Title: " + title + "\n" + latitude + "\n" + longitude + "\n" +
			"Date: " + "\n" +
			"Description: " + description;
	}
}
