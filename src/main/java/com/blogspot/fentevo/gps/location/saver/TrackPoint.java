package com.blogspot.fentevo.gps.location.saver;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * One saved track. Equality and hashing both use timestamp, description and title, so keep the two
 * methods in step when adding fields.
 */
public class TrackPoint implements Comparable
{
	private String altitudeOffset = "0";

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

	int index = -1;
	private String title = "";
	private String tags;
	private String location;
	/**
	 * Defaults to the creation time in milliseconds, stored as text.
	 */
	private String timestamp = "" + new GregorianCalendar().getTimeInMillis();
	private String description = null;
	private boolean selected;
	private int trackNumber = -1;
	private int ascent = 0;
	private int descent = 0;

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

	public void setSelected(boolean value)
	{
		this.selected = value;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public void setTrackNumber(int number)
	{
		this.trackNumber = number;
	}

	public void setTimestamp(String value)
	{
		this.timestamp = value;
	}

	public int getIndex()
	{
		return(index);
	}

	public void setAscent(int value)
	{
		ascent = value;
	}

	public void setLocation(String value)
	{
		location = value;
	}

	@Override
	public int compareTo(Object another)
	{
		return compareWith((TrackPoint) another);
	}

	public String getLocation()
	{
		return location;
	}

	public void setDescent(int value)
	{
		descent = value;
	}

	public void setTags(String value)
	{
		tags = value;
	}

	public String getTags()
	{
		return tags;
	}

	public void setAltitudeOffset(String value)
	{
		altitudeOffset = value;
	}

	public String getAltitude()
	{
		return altitudeOffset;
	}

	@Override
	public boolean equals
	(Object obj)
	{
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
		// The track's offset must be an integer string or this throws NumberFormatException. For
		// example, "10" plus a stored offset of 5 gives "15".
		Integer integer = Integer.valueOf(altitudeOffset);

		Integer currentOffset = AppUtils.getIntPreference
			(MainActivity.activity, MainActivity.resources
				.getString(R.string.ALTITUDE_OFFSET_VALUE_DB_ID));

		currentOffset += integer;

		return(currentOffset.toString());
	}

	public int getTrackNumber()
	{
		return(trackNumber);
	}

	public boolean isSelected()
	{
		return(selected);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
			+
			((timestamp == null) ? 0 : timestamp.hashCode());
		result = prime * result
			+
			((description == null) ? 0 : description.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return(result);
	}

	public int getAscent()
	{
		return(ascent);
	}

	public int getDescent()
	{
		return(descent);
	}

	@Override
	public String toString()
	{
		return "Title: " + title + "\n" + location + "\n" + tags + "\n" +
			"Date: " + "\n" +
			"Description: " + description;
	}
}
