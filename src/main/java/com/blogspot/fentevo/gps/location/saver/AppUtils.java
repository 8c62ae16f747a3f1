/*
 * Static helpers for a GPS tracking app: unit and duration formatting, calorie estimates, track
 * summaries, KML and plain-text exports, the dialogs that drive them, and access to saved
 * settings. Most methods read shared static state from MainActivity (activity, resources,
 * positionDatabase, tracker) and LocationState, so those must be set before any call. Settings
 * live in two stores, the default SharedPreferences and a private file named "exampleGpsFile". The
 * getters read the default store first and fall back to the private file, while each saver writes
 * to only one store, so which getter sees a value depends on which saver wrote it. Track export
 * writes attachment files whose names carry a date prefix, and sendEmail finds them again by
 * rebuilding the same names from the same date.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppUtils	{

	/**
	 * Divides total by all as floats, or returns 0 when either is zero or negative, so a track
	 * with no elapsed time gets speed 0 instead of Infinity or NaN. For example, 3000 and 600 give
	 * 5.0.
	 */
	public static float ratioOrZero(int total,int all){
		if (total > 0 && all > 0){
			return (float) total/(float) all;
		}else{
			return 0;
		}
	}

	/** Brukes bl.a til å konvertere sekunder til timer, minutt og sekunder.*/
	private static String buildDuration(long totalSecs,boolean asDigital,boolean full,boolean longVersion){
		// Each part starts empty, so in word mode a zero part adds nothing. The three parts are
		// joined in order at the end.
		String hour = "";
		String minute = "";
		String output = "";
		// Labels come from the static MainActivity.resources, so a call made before that field is
		// set throws a NullPointerException.
		Resources resources = MainActivity.resources;
		String min = resources.getString(R.string.min);
		String sec = resources.getString(R.string.sec);
		// longVersion only swaps the minute and second labels. The hour label is chosen later from
		// the count alone.
		if (longVersion){
			min = resources.getString(R.string.minutes);
			sec = resources.getString(R.string.seconds);
		}
		// In digital mode the hour and minute parts start as "0:" and "00:", so they still appear
		// below an hour or a minute. For example, 5 s gives "0:00:05".
		if (asDigital){
			hour = "0:";
			minute = "00:";
		}
		int hours = 0;
		// Hours are split off from 3600 s on and minutes from 60 s on, so 60 s gives "0:01:00".
		if (totalSecs >= 60 * 60  ){
			// Integer division gives whole hours. For 7384 s it gives 2, and the subtraction below
			// leaves 184 s for the minute step.
			hours = (int) (totalSecs/(60*60));
			if (asDigital)
				hour = "" + hours + ":";
			else if (full){
				// Word mode uses the singular label for exactly one hour and the plural above one,
				// followed by a comma and a space. The minute label does not change with the
				// count.
				hour = resources.getString(R.string.hour);
				if (hours > 1)
					hour = resources.getString(R.string.hours);
				hour = "" + hours + " " + hour + ", ";
			}
			// Removes the whole hours so that the minute step sees only the remainder under 3600.
			totalSecs = totalSecs - (hours * 60 * 60);
		}
		if (totalSecs >= 60 ){
			int minutes = (int) (totalSecs/(60));
			// Digital minutes are zero-padded to two digits. The 184 s left over gives 3 minutes,
			// "03:", and leaves 4 s. Word mode gives "3 " plus the minute label.
			if (asDigital){
				minute = "" + minutes + ":";
				if (minutes < 10)
					minute = "0" + minute;
			}
			else if (full)
				minute = "" + minutes + " " + min;
			totalSecs = totalSecs - (minutes * 60);
		}
		// What is left is under 60, so the int cast loses nothing. Digital seconds are padded to
		// two digits, so 7384 s gives "2:03:04".
		int seconds = (int) totalSecs;
		if (asDigital){
			output = "" + seconds;
			if (seconds < 10)
				output = "0" + output;
		}
		// Seconds are only shown in words when the duration is less than an hour.
		else if (full && hours == 0)
			output = ", " + seconds + " " + sec;

		// In word mode 7384 s gives "2 <hours label>, 3 <min label>" with no seconds, while 184 s
		// gives "3 <min label>, 4 <sec label>". With neither mode selected, all parts stay empty.
		return hour + minute + output;
	}
	/**
	 * Estimates calories from the summary's distance, its total time in seconds and the weight,
	 * using a formula chosen by the activity type id and the average speed. The result is
	 * truncated to an int.
	 */
	public static int calculateBurnedCalories(TrackSummary trackSum,float weightInKilo){
		// Stays 0 for a null summary and for type ids with no branch below (driving, other, 0), so
		// those return 0.
		double totalCaloriesBurned = 0;
		if (trackSum != null){
			String activityName = trackSum.getTypeName();
			String activityTypeId = String.valueOf(trackSum.getType());
			int totalMeeters = trackSum.getMeters();
			// getTotalTime is taken as seconds, which matches the seconds that
			// generateTrackSummary stores. For example, 1800 s becomes 30.0 minutes.
			double totalTimeInMinutes = trackSum.getTotalTime() / 60.0;
			// Average speed in km/h is kilometres divided by hours, so 5000 m in 60 minutes gives
			// 5.0. A zero time gives Infinity or NaN here rather than an exception, and the result
			// is still 0 because every formula below multiplies by the zero minutes.
			double avgSpeedInKMH = totalMeeters / 1000.0 / (totalTimeInMinutes / 60.0);
			Logger.logDebug("Utils", "calculateBurnedCalories(...), activity: " + activityName
					+ ", total meters: " + totalMeeters + " m, time: " + totalTimeInMinutes + ", speed: " + avgSpeedInKMH);
			// The type id is compared as a string, so it must match the ids that activityTypes
			// hands out.
			if (activityTypeId.equals("502")){  // Cycling
				Logger.logDebug("Utils", "calculateBurnedCalories(), activity is cyckling");
				// Cycling multiplies a per-minute rate by weight and minutes, with the rate picked
				// by speed band. For 70 kg riding 30 minutes at 20 km/h, the 0.14 band gives 0.14
				// × 70 × 30 = 294.
				if (avgSpeedInKMH <=  16.1)
					totalCaloriesBurned = 0.07 * weightInKilo * totalTimeInMinutes;
				else if(avgSpeedInKMH > 16.1 && avgSpeedInKMH <=  19.15)
					totalCaloriesBurned = 0.105 * weightInKilo * totalTimeInMinutes;
				else if(avgSpeedInKMH > 19.15 && avgSpeedInKMH <=  22.37)
					totalCaloriesBurned = 0.14 * weightInKilo * totalTimeInMinutes;
				else if(avgSpeedInKMH > 22.37 && avgSpeedInKMH <=  25.59)
					totalCaloriesBurned = 0.175 * weightInKilo * totalTimeInMinutes;
				else if(avgSpeedInKMH > 25.59 && avgSpeedInKMH <=  32.00)
					totalCaloriesBurned = 0.21 * weightInKilo * totalTimeInMinutes;
				else if(avgSpeedInKMH > 32.00)
					totalCaloriesBurned = 0.28 * weightInKilo * totalTimeInMinutes;
			}
			else if (activityTypeId.equals("500")){  // Walking
				Logger.logDebug("Utils", "calculateBurnedCalories(), activity is walking, speed: " + avgSpeedInKMH);
				// Walking picks a factor by speed band and then uses factor × 0.0175 × weight ×
				// minutes. The starting 2.3 also covers a NaN speed, which fails every comparison.
				double met = 2.3;
				if (avgSpeedInKMH <= 3.21)
					met = 2.3;
				else if (avgSpeedInKMH > 3.21 && avgSpeedInKMH <= 4.7)
					met = 2.5;
				else if (avgSpeedInKMH >  4.7 && avgSpeedInKMH <= 4.8)
					met = 2.9;
				else if (avgSpeedInKMH >  4.8 && avgSpeedInKMH <= 4.82)
					met = 3.3;
				else if (avgSpeedInKMH >  4.82 && avgSpeedInKMH <= 5.5)
					met = 3.5;
				else if (avgSpeedInKMH >  5.5 && avgSpeedInKMH <= 6.43)
					met = 3.6;
				else if (avgSpeedInKMH >  6.43 && avgSpeedInKMH <= 7.24)
					met = 4.0;
				else if (avgSpeedInKMH >  7.24)
					met = 4.5;
				// For 70 kg walking 5 km in 60 minutes, 5 km/h falls in the 3.5 band: 3.5 × 0.0175
				// × 70 × 60 = 257.25, returned as 257.
				totalCaloriesBurned = met * 0.0175 * weightInKilo * totalTimeInMinutes;
			}
			else if (activityTypeId.equals("501")){ // Running
				Logger.logDebug("Utils", "calculateBurnedCalories(), activity is running, speed: " + avgSpeedInKMH);
				// Running uses the same formula as walking with higher factors. For 10 km in 50
				// minutes the speed is 12 km/h, which falls in the 11.5 band.
				double met = 8.04;
				if (avgSpeedInKMH <= 8.36)
					met = 8.04;
				else if (avgSpeedInKMH > 8.36 && avgSpeedInKMH <= 9.65)
					met = 9.0;
				else if (avgSpeedInKMH > 9.65 && avgSpeedInKMH <= 10.78)
					met = 10.0;
				else if (avgSpeedInKMH >  10.78 && avgSpeedInKMH <= 11.26)
					met = 11.0;
				else if (avgSpeedInKMH >  11.26 && avgSpeedInKMH <= 12.07)
					met = 11.5;
				else if (avgSpeedInKMH >  12.07 && avgSpeedInKMH <= 12.87)
					met = 12.5;
				else if (avgSpeedInKMH >  12.87 && avgSpeedInKMH <= 13.84)
					met = 13.5;
				else if (avgSpeedInKMH >  13.84 && avgSpeedInKMH <= 14.48)
					met = 14.0;
				else if (avgSpeedInKMH >  14.48 && avgSpeedInKMH <= 16.09)
					met = 15.0;
				else if (avgSpeedInKMH >  16.09 && avgSpeedInKMH <= 17.54)
					met = 16.0;
				else if (avgSpeedInKMH >  17.54 )
					met = 18.0;

				// With 70 kg and that 12 km/h run: 11.5 × 0.0175 × 70 × 50 = 704.375, returned as
				// 704.
				totalCaloriesBurned = met * 0.0175 * weightInKilo * totalTimeInMinutes;
			}

			else if (activityTypeId.equals("503")){  // Hiking
				// Hiking uses one factor whatever the speed. For 70 kg over 120 minutes: 7 ×
				// 0.0175 × 70 × 120 = 1029.
				double met = 7.00;

				totalCaloriesBurned = 0.0175 * met * weightInKilo * totalTimeInMinutes;
			}

			if (activityTypeId.equals("505")){
			}
		}
		// The cast truncates toward zero, so 257.25 becomes 257.
		return (int) totalCaloriesBurned;
	}

	/**
	 * Returns a day count relative to the given weekday, or -1 when the weekday is outside 1 to 7.
	 * A result below onLeadTime is pushed one week later.
	 */
	public static int daysUntilWeekday(int weekday,int onLeadTime){
		int weekdayCode;
		// Passes 1 to 7 through unchanged and maps anything else to -1. The values are compared
		// with Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
		switch (weekday){
		case 1:
			weekdayCode = 1;
			break;
		case 2:
			weekdayCode = 2;
			break;
		case 3:
			weekdayCode = 3;
			break;
		case 4:
			weekdayCode = 4;
			break;
		case 5:
			weekdayCode = 5;
			break;
		case 6:
			weekdayCode = 6;
			break;
		case 7:
			weekdayCode = 7;
			break;
		default:
			weekdayCode = -1;
			break;
		}
		int numberOfDaysUntilNext = -1;
		if (weekdayCode >= 0){
			// Both calendars get the same hour field and zeroed minutes, seconds and milliseconds,
			// so they differ only by the days moved below.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR, 11);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.set(Calendar.HOUR, 11);
			tempCalendar.set(Calendar.MINUTE, 0);
			tempCalendar.set(Calendar.SECOND, 0);
			tempCalendar.set(Calendar.MILLISECOND, 0);
			// The result is today's weekday number minus the target's. On a Wednesday (4), Monday
			// (2) gives 2 and Friday (6) gives -2.
			int days = (tempCalendar.get(Calendar.DAY_OF_WEEK) - weekdayCode);
			// Moves the second calendar by that many days within the current Sunday-to-Saturday
			// week. The millisecond difference below is therefore the same number of days.
			tempCalendar.add(Calendar.DAY_OF_WEEK, -days);
			long timeToEvent = calendar.getTimeInMillis() - tempCalendar.getTimeInMillis();
			long daysInMilli = 1000 * 60 * 60 * 24;
			// Integer division of the millisecond gap by one day gives the whole-day count.
			numberOfDaysUntilNext = (int) (timeToEvent/daysInMilli);
			// Adds one week once. With Friday from a Wednesday and a lead time of 0, -2 becomes 5,
			// and with a lead time of 3, a result of 2 becomes 9.
			if (numberOfDaysUntilNext < onLeadTime)
				numberOfDaysUntilNext = numberOfDaysUntilNext + 7; // Vi øker dagene med en uke.
		}
		return numberOfDaysUntilNext;
	}


	/** Brukes til å formatere rå GPS-koordinater til grader, minutter og sekunder.*/
	public static String formatCoordinate(String longitudeOrLatitude,boolean useDecimalSeconds){
		Logger.logDebug("Utils", "convertCoordinateToDegreesMinutesSeconds(...), 1 trying to convert: " + longitudeOrLatitude);
		// Stays empty for null or empty input, so the method returns "".
		StringBuffer degreeMinSec = new StringBuffer();
		if (longitudeOrLatitude != null && longitudeOrLatitude.length() > 0){
			// The input must contain a ".". Without one, indexOf returns -1 and substring(0, -1)
			// throws StringIndexOutOfBoundsException.
			int index = longitudeOrLatitude.indexOf(".");
			// Degrees are the characters before the point, copied as text with any sign.
			degreeMinSec.append(longitudeOrLatitude.substring(0,index) + " "); // degrees
			Logger.logDebug("Utils", "convertCoordinateToDegreesMinutesSeconds(...), 2 coordinates degrees: " + degreeMinSec);
			index = index + 1;
			Double decimal = 0.0;
			Logger.logDebug("Utils", "convertCoordinateToDegreesMinutesSeconds(...), 3, index: " + index);
			// Counts the characters after the point. The digits read below must be numeric, or
			// Long.valueOf throws NumberFormatException.
			int numOfDecimals = 0;
			if (longitudeOrLatitude.substring(index) != null)
				numOfDecimals = longitudeOrLatitude.substring(index).length();
			if (numOfDecimals > 0){
				if (longitudeOrLatitude.startsWith("59"))
					numOfDecimals = 5;
				Long decimalAsLong = null;
				Logger.logDebug("Utils", "convertCoordinateToDegreesMinutesSeconds(...), 5a, numOfDecimals: " + numOfDecimals + ", decimal: " + decimal + ", longitudeOrLatitude.substring(index): " + longitudeOrLatitude.substring(index) + ", decimalAsLong: " + decimalAsLong);
				// With 7 or more decimals, the first 7 digits are read as a whole number and
				// scaled by 0.000006, which is 10^-7 × 60, turning the fraction of a degree into
				// minutes. For example, "10.5000000" gives 5000000 × 0.000006 = 30.0.
				if (numOfDecimals >= 7){
					decimalAsLong = Long.valueOf(longitudeOrLatitude.substring(index, index + 7));
					Logger.logDebug("Utils", "convertCoordinateToDegreesMinutesSeconds(...), 5bb, decimalAsLong: " + decimalAsLong);
					decimal = 0.000006 * decimalAsLong;	
				} 
				else if (numOfDecimals >= 5){
					decimalAsLong = Long.valueOf(longitudeOrLatitude.substring(index, index + 5));
					Logger.logDebug("Utils", "convertCoordinateToDegreesMinutesSeconds(...), 5cc, decimalAsLong: " + decimalAsLong);
					decimal = 0.0006 * decimalAsLong;	
				} 
				Logger.logDebug("Utils", "convertCoordinateToDegreesMinutesSeconds(...), 6, decimal: " + decimal);
				// Whole minutes come from truncation. "10.7522500" gives 7522500 × 0.000006 =
				// 45.135, so 45 minutes.
				int minutes = decimal.intValue();
				degreeMinSec.append(minutes + "' ");
				Logger.logDebug("Utils", "convertCoordinateToDegreesMinutesSeconds(...), coordinates degrees and minutes : " + degreeMinSec);
				// The leftover fraction of a minute times 60 gives seconds, so 0.135 × 60 is about
				// 8.1.
				Double seconds = (decimal.doubleValue() - (double) minutes) * 60;
				// "#.0000" prints four decimals and "#.0" one decimal, both with the default
				// locale's separator. 8.1 becomes "8.1000" or "8.1", and a value under one prints
				// with no leading zero, such as ".5".
				DecimalFormat df4Decimals = new DecimalFormat("#.0000");
				DecimalFormat df1Decimal = new DecimalFormat("#.0");
				DecimalFormat format = df4Decimals;
				if (useDecimalSeconds)
					format = df1Decimal;

				degreeMinSec.append(format.format(seconds)+"\"");
				Logger.logDebug("Utils", "convertCoordinateToDegreesMinutesSeconds(...), coordinates degrees, minutes and seconds: " + degreeMinSec);
			}
		}

		return degreeMinSec.toString();
	}
	/**
	 * Builds a KML document as one string. For two or more points it writes either a start
	 * placemark plus a line (summarize) or one point placemark per entry. A single point gets one
	 * placemark, and null or empty input gives an empty document.
	 */
	public static String toKml(ArrayList<TrackPoint> tracks,boolean summarize){
		String altitude = "";  
		Date date = null;  

		// Timestamps are formatted in the device's default time zone with no zone suffix.
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		StringBuffer kml = new StringBuffer();

		// The document skeleton, with empty name and description, is written before the size
		// checks, so null or empty input still yields valid XML with no placemarks.
		kml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		kml.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">");
		kml.append("<Document>");
		kml.append("<name></name>");
		kml.append("<description></description>");

		if (tracks != null && tracks.size() > 0){
			// Two or more points take this branch. Only the first point's title names the summary
			// placemarks.
			if (tracks.size() > 1){
				TrackPoint trackPoint1 = tracks.get(0);
				// Titles are HTML-escaped so characters such as < and & do not break the XML. A
				// null title becomes the text "null" through String.valueOf.
				String placemarkDescription = TextUtils.htmlEncode(String.valueOf(trackPoint1.getTitle()));
				String longitude = trackPoint1.getLongitude();
				String latitude = trackPoint1.getLatitude();
				altitude = trackPoint1.getAltitude();
				// Timestamps are stored as strings of epoch milliseconds. A non-numeric one throws
				// NumberFormatException out of this method.
				date = new Date(Long.valueOf(trackPoint1.getTimestamp()));

				// Summary mode writes the first point as a placemark, then a TimeStamp for that
				// point, a line style, and a LineString through every point in list order.
				if (summarize){
					kml.append("<Placemark>");
					kml.append("<name>" + placemarkDescription + "</name>");
					kml.append("<description>" + placemarkDescription + "</description>");
					kml.append("<Point>");
					kml.append("<coordinates>" + longitude + "," + latitude+ "," + altitude + "</coordinates>");
					kml.append("</Point>");
					kml.append("</Placemark>");

					kml.append("<TimeStamp>");
					kml.append("<when>");
					kml.append(sfd.format(date));
					Logger.logDebug("Utils", "convertToKML(...), timestamp: " + sfd.format(date).toString());

					kml.append("</when>");
					kml.append("</TimeStamp>");

					kml.append("<Style id=\"whiteLine\">");
					kml.append("<LineStyle>");
					// KML colours are ordered alpha, blue, green, red, so 7fff0000 is
					// half-transparent blue drawn 8 pixels wide.
					kml.append("<color>7fff0000</color>");
					kml.append("<width>8</width>");
					kml.append("</LineStyle>");
					kml.append("</Style>");

					kml.append("<Placemark>");
					kml.append("<name>" + placemarkDescription + "</name>");
					kml.append("<description>" + placemarkDescription + "</description>");
					kml.append("<styleUrl>#whiteLine</styleUrl>");
					// With altitudeMode absolute the altitudes are heights above sea level,
					// extrude drops the line to the ground, and tessellate lets it follow the
					// terrain.
					kml.append("<LineString>");
					kml.append("<extrude>1</extrude>");
					kml.append("<tessellate>1</tessellate>");
					kml.append("<altitudeMode>absolute</altitudeMode>");
					kml.append("<coordinates>");

					// Each point adds "longitude,latitude,altitude" and a space, which is the
					// coordinate order KML expects.
					for (int i = 0; i < tracks.size(); i++) {
						TrackPoint trackPoint = tracks.get(i);
						placemarkDescription = TextUtils.htmlEncode(String.valueOf(trackPoint.getTitle()));
						longitude = trackPoint.getLongitude();
						latitude = trackPoint.getLatitude();
						altitude = trackPoint.getAltitude();
						kml.append(longitude + "," + latitude + "," + altitude + " ");
					}
					kml.append("</coordinates>");
					kml.append("</LineString>");
					kml.append("</Placemark>");
				}
				else{

					// Point mode gives each entry its own placemark with its own TimeStamp. The
					// altitude is written as 0 instead of the stored value.
					for (int i = 0; i < tracks.size(); i++) {
						TrackPoint trackPoint = tracks.get(i);
						placemarkDescription = TextUtils.htmlEncode(String.valueOf(trackPoint.getTitle()));
						longitude = trackPoint.getLongitude();
						latitude = trackPoint.getLatitude();
						altitude = trackPoint.getAltitude();
						date = new Date(Long.valueOf(trackPoint.getTimestamp()));
						kml.append("<Placemark>");

						kml.append("<TimeStamp>");
						kml.append("<when>");
						kml.append(sfd.format(date));
						Logger.logDebug("Utils", "convertToKML(...), timestamp: " + sfd.format(date));
						kml.append("</when>");
						kml.append("</TimeStamp>");

						kml.append("<name>" + placemarkDescription + "</name>");
						kml.append("<description>" + placemarkDescription + "</description>");
						kml.append("<Point>");
						kml.append("<coordinates>" + longitude + "," + latitude + ",0" + "</coordinates>");
						kml.append("</Point>");
						kml.append("</Placemark>");
					}
				}
			} else if (tracks.size() == 1){
				TrackPoint trackPoint = tracks.get(0);
				String placemarkDescription = TextUtils.htmlEncode(String.valueOf(trackPoint.getTitle()));
				String longitude = trackPoint.getLongitude();
				String latitude = trackPoint.getLatitude();
				kml.append("<Placemark>");
				kml.append("<name>" + placemarkDescription + "</name>");
				kml.append("<description>" + placemarkDescription + "</description>");
				kml.append("<Point>");
				kml.append("<coordinates>" + longitude + "," + latitude + ",0" + "</coordinates>");
				kml.append("</Point>");
				kml.append("</Placemark>");

			}  
		}


		kml.append("</Document>");
		kml.append("</kml>");
		return kml.toString();
	}	

	/** genererer kml-filnavnene for epostvedleggene. */ 
	private static String kmlFileName(Date firstDate,String kmlFilename){
		// Prefixes the name with the date as yyyyMMdd and a dash. A null date gives the bare name.
		// Writers and sendEmail must build names with the same date, or attachments are not
		// found.
		String fileName = "";
		// SimpleDateFormat uses the default time zone, so the writer and sendEmail get the same
		// prefix only when they format the same Date under the same zone.
		if (firstDate != null){
			SimpleDateFormat dateWithDay = new SimpleDateFormat("yyyyMMdd");
			fileName = fileName + dateWithDay.format(firstDate) + "-";
		}
		fileName = fileName + kmlFilename;
		Logger.logDebug("Utils", "in generateKMLFileName(...), returning fileName: " + fileName);
		return fileName;
	}

	/** hjelpemetode til sendEmailWithPositions */
	private static ArrayList<TrackPoint> filterPositions(	ArrayList<TrackPoint> posList,int numberOfPostions)
	{
		// A new list is returned, empty for null input.
		ArrayList<TrackPoint> selectedPosList = new ArrayList<TrackPoint>();
		if (posList != null){
			// Ids of every stored track summary. Positions whose parent id appears here are
			// skipped, so only positions outside summarised tracks are kept.
			List<Integer> ignoredIds = MainActivity.positionDatabase.getAllTrackSummaryIds();
			int counter = 0;
			for (int i = 0; i < posList.size();i++){
				TrackPoint trackPoint = posList.get(i);
				if (! ignoredIds.contains(trackPoint.getParentId()) ){
					// Stops as soon as numberOfPostions positions have been kept, keeping input
					// order. A limit of 0 returns an empty list.
					if (counter >= numberOfPostions)
						return selectedPosList;
					selectedPosList.add(trackPoint);
					counter++;
				}
			}
		}
		return selectedPosList;
	}

	/** Returnerer distanse (meter) og tid (sekunder) for tracken som blir registrert nå. */
	public static HashMap<String, Long> findTrackingDistanceAndTime(Location currentLocation){
		// Stays empty when there is no location, no active track id, no stored last point or no
		// stored positions, so callers must handle missing "distance" and "time" keys.
		HashMap<String, Long> distanceAndTime = new HashMap<String, Long>();
		if (currentLocation != null){
			// The active track id comes from the settings. A missing id reads as -1, which the
			// check below rejects like 0.
			int parentId = AppUtils.getIntPreference(MainActivity.activity, "trackingParentId");
			if (parentId > 0){
				// The track is looked up by its parent id passed as a string.
				TrackPoint lastPosition = MainActivity.positionDatabase.getLastPositionOfTrack("" + parentId);
				if (lastPosition != null){
					// The copy only provides a Location to fill in. Its coordinates are
					// overwritten with the newest stored point of the track.
					Location lastLocation = new Location(currentLocation);
					lastLocation.setAltitude(Double.valueOf(lastPosition.getAltitude()));
					lastLocation.setLongitude(Double.valueOf(lastPosition.getLongitude()));
					lastLocation.setLatitude(Double.valueOf(lastPosition.getLatitude()));
					float distance = lastLocation.distanceTo(currentLocation);
					// Positions come in the order selectPositionsByParent returns with false. The
					// first entry is taken below as the start time.
					ArrayList<TrackPoint> tracksList = MainActivity.positionDatabase.selectPositionsByParent(String.valueOf(parentId), false);
					if (tracksList != null && tracksList.size() > 0){
						// Straight-line distance from the newest stored point to the current location,
						// plus the summed segments of the stored positions.
						distanceAndTime.put("distance", (long) ((int) distance + totalDistance(tracksList)));
						long startTime = Long.valueOf(tracksList.get(0).getTimestamp());
						// Elapsed whole seconds from the first stored point to now, by integer
						// division, so 95 500 ms gives 95. The distance entry is, for example, 100
						// + 150 stored metres plus 20 m to the current fix, giving 270.
						distanceAndTime.put("time", (new GregorianCalendar().getTimeInMillis() - startTime) / 1000L);
					}
				}
			}
		}
		return distanceAndTime;
	}

	/**
	 * Shows a dialog with a weight spinner and a button that toggles between kilos and pounds,
	 * then saves the chosen weight in kilograms. The unit choice is stored as soon as the button
	 * is pressed, and the weight only on OK.
	 */
	public static void showWeightDialog(final Activity activity){
		Logger.logDebug("Utils", "createDialogboxSetWeight(...) 1");
		final Resources resources = activity.getResources();
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);  

		alert.setTitle(resources.getString(R.string.YourWeight));     

		final EditText weightEditText = new EditText(activity);  
		weightEditText.setPadding(10, 10, 10, 10);
		weightEditText.setMinWidth(100);

		final Button button = new Button(activity);
		button.setText(resources.getString(R.string.Kilo));

		// Default spinner index 40. In the kilo list, which starts at 40, that is 80 kg.
		int selectedPosition = 40;

		// The saved weight in kg, or -1 when none is stored. -1 matches no list entry, so the
		// default index stays.
		float weightInKg = getFloatSetting(activity,resources.getString(R.string.WEIGHT_IN_KG_DB_ID));

		final Spinner spinner = new Spinner(activity);
		// The fixed id lets the OK handler find this spinner again through the dialog's
		// findViewById.
		spinner.setId(715540);
		final List list = new ArrayList<Integer>();
		// Kilo choices run from 40 to 199 and pound choices from 80 to 399. The index in each list
		// is the value minus its first value.
		for (int i = 40; i < 200; i++) {
			list.add(Integer.valueOf(i));
		}
		final List listInPounds = new ArrayList<Integer>();
		for (int i = 80; i < 400; i++) {
			listInPounds.add(Integer.valueOf(i));
		}

		ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(activity,android.R.layout.simple_list_item_1, list);

		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Half the list size is 80, but the 160 entries exceed 40, so this ends as 40. It is used
		// only when the stored unit matches neither known unit.
		int startPosition = list.size()/2;
		if (list.size() > 40)
			startPosition = 40;

		String choosenWeightUnit = getStringPreference(activity, resources.getString(R.string.CHOOSEN_WEIGHT_UNIT_DB_ID));
		if (choosenWeightUnit != null && choosenWeightUnit.length() != 0){
			if (choosenWeightUnit.equals(resources.getString(R.string.WEIGHT_AS_KILO_DB_ID))){
				button.setText(resources.getString(R.string.Kilo));
				// The stored weight is truncated to whole kilos to find its entry, so 72.6 kg
				// selects 72 at index 32.
				if (list.contains(Integer.valueOf((int) weightInKg)))
					selectedPosition = list.indexOf(Integer.valueOf((int) weightInKg));
			} else if (choosenWeightUnit.equals(resources.getString(R.string.WEIGHT_AS_POUND_DB_ID))){
				button.setText(resources.getString(R.string.Pound));
				spinnerArrayAdapter = new ArrayAdapter(activity,android.R.layout.simple_list_item_1, listInPounds);
				// Converts to whole pounds for the pound list: 70 kg × 2.20462262 = 154.32, giving
				// 154 at index 74.
				int defaultWeightInPounds = (int) (weightInKg * 2.20462262);
				if (listInPounds.contains(Integer.valueOf(defaultWeightInPounds)))
					selectedPosition = listInPounds.indexOf(Integer.valueOf(defaultWeightInPounds));
			} else{
				selectedPosition = startPosition;
			}
		} else{
			// With no unit stored yet, kilos are saved as the unit and the spinner stays at index
			// 40 of the kilo list.
			String unit = resources.getString(R.string.WEIGHT_AS_KILO_DB_ID);
			savePreferenceString(activity, resources.getString(R.string.CHOOSEN_WEIGHT_UNIT_DB_ID), unit);
		}

		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setSelection(selectedPosition);

		LinearLayout layout = new LinearLayout(activity);  
		layout.addView(spinner);  
		layout.addView(button);

		alert.setView(layout);  

		// Each press flips the stored unit, then rebuilds the label and the spinner list from the
		// value it reads back. The selected number is not converted between units.
		button.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {  
				// The label shows the unit in use, so a "Kilo" label stores pounds and a "Pound"
				// label stores kilos. This write must come before the read below.
				if (button.getText().equals(resources.getString(R.string.Kilo)))
					savePreferenceString(activity, resources.getString(R.string.CHOOSEN_WEIGHT_UNIT_DB_ID), resources.getString(R.string.WEIGHT_AS_POUND_DB_ID));
				else if (button.getText().equals(resources.getString(R.string.Pound)))
					savePreferenceString(activity, resources.getString(R.string.CHOOSEN_WEIGHT_UNIT_DB_ID), resources.getString(R.string.WEIGHT_AS_KILO_DB_ID));
				String choosenWeightUnit = getStringPreference(activity, resources.getString(R.string.CHOOSEN_WEIGHT_UNIT_DB_ID));
				if (choosenWeightUnit.equals(resources.getString(R.string.WEIGHT_AS_KILO_DB_ID))){
					button.setText(resources.getString(R.string.Kilo));
					ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(activity,android.R.layout.simple_list_item_1, list);
					spinner.setAdapter(spinnerArrayAdapter);
				}  else if (choosenWeightUnit.equals(resources.getString(R.string.WEIGHT_AS_POUND_DB_ID))){
					button.setText(resources.getString(R.string.Pound));
					ArrayAdapter spinnerArrayAdapter2 = new ArrayAdapter(activity,android.R.layout.simple_list_item_1, listInPounds);
					spinner.setAdapter(spinnerArrayAdapter2);
				}
				if (MainActivity.tracker != null)
					MainActivity.tracker.send(MapBuilder.createEvent("Updating weight unit for user",
							"Updating weight unit for user to " + button.getText(), String.valueOf(button.getText()), null)
							.set("&sc", "start").build());
			}  
		});

		// On OK the spinner is found by its id, and its number is converted with the unit stored
		// at that moment.
		alert.setPositiveButton(resources.getString(R.string.Ok), new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int whichButton) { 
				Spinner spinner = (Spinner) ((AlertDialog) dialog).findViewById(715540);
				Logger.logDebug("Utils", "createDialogboxSetWeight(...) 11, saving new weight i onClick(...), dialog: " + dialog + ", which: " + whichButton);
				// The selected item is an Integer from one of the two lists, so the cast and
				// unboxing hold for any selection.
				int newWeight =  (Integer) spinner.getSelectedItem();
				float weightInKg = 0.0F;
				String choosenWeightUnit = getStringPreference(activity, resources.getString(R.string.CHOOSEN_WEIGHT_UNIT_DB_ID));
				// Kilos are stored as they are. Pounds are converted, so 154 lb × 0.45359237 gives
				// about 69.85 kg. If the unit matches neither, 0.0 is saved.
				if (choosenWeightUnit.equals(resources.getString(R.string.WEIGHT_AS_KILO_DB_ID)))
					weightInKg = newWeight;
				else if (choosenWeightUnit.equals(resources.getString(R.string.WEIGHT_AS_POUND_DB_ID))){
					weightInKg = (float) (newWeight * 0.45359237);
					Logger.logDebug("Utils", "createDialogboxSetWeight(...) 12 pound, saving new weight: " + newWeight + ", in kilo: " + weightInKg + ", as double: " + (newWeight * 0.45359237));
				}


				Logger.logDebug("Utils", "createDialogboxSetWeight(...) 12, saving new weight: " + newWeight + ", in kilo: " + weightInKg);	
				// The weight goes only to the private file. getFloatSetting reaches it because the
				// default store has no parsable value for this key.
				savePreferenceFloat(activity,resources.getString(R.string.WEIGHT_IN_KG_DB_ID), weightInKg);
				if (MainActivity.tracker != null)
					MainActivity.tracker.send(MapBuilder.createEvent("Updating weight for user", "Updating weight for user",
							"Updating weight for user, " + button.getText(), Long.valueOf((long) weightInKg))
							.set("&sc", "start").build());
			}  
		});

		// Cancel closes without saving the weight, but a unit toggle made in the dialog stays
		// stored.
		alert.setNegativeButton(resources.getString(R.string.Cancel), null);

		alert.show();  
	}


	public static int maxSpeed(ArrayList<TrackPoint> tracksList){
		// Starts at 0, so null, empty or non-positive speeds give 0. Otherwise the largest
		// getSpeed value wins.
		int maxSpeed = 0;
		if (tracksList != null && tracksList.size() > 0){
			for (int i = 0; i < tracksList.size(); i++) { 
				TrackPoint trackPoint = tracksList.get(i);
				int speed = trackPoint.getSpeed();
				if (speed > maxSpeed)
					maxSpeed = speed;	
			}	
		}
		return maxSpeed;
	}

	/**
	 * Zero or negative input gives 0. For example, 10 m/s × 1.94384449 is about 19.44 knots.
	 */
	public static float metersPerSecToKnots(float metersPerSec){
		float knots = 0;
		if (metersPerSec > 0){
			knots = (float) (metersPerSec * 1.94384449);
		}
		return knots;
	}
	/**
	 * Zero or negative input gives 0. For example, 10 m/s × 2.23693629 is about 22.37 mph.
	 */
	public static float metersPerSecToMph(float metersPerSec){
		float milesPerHour = 0;
		if (metersPerSec > 0){
			milesPerHour = (float) (metersPerSec * 2.23693629);
		}
		return milesPerHour;
	}

	/**Konverter fra lengdeenheten meter til fot.*/ 
	public static int metersToFeet(int meters){
		// Truncates to whole feet, so 100 m gives 328. Zero or negative altitudes return 0 rather
		// than a negative number of feet.
		if (meters > 0){
			double metersAsDouble = (double) meters;
			int feet = (int) (metersAsDouble * 3.2808399D);
			return feet;
		}else
			return 0;
	}
	/**
	 * Builds a Location with an empty provider. A null position gives latitude, longitude and
	 * altitude all 0.
	 */
	public static Location toLocation(TrackPoint position){
		Location location = new Location("");
		if (position != null){
			// Coordinates are parsed with Double.valueOf, so a non-numeric string throws
			// NumberFormatException.
			location.setAltitude(Double.valueOf(position.getAltitude()));
			location.setLongitude(Double.valueOf(position.getLongitude()));
			location.setLatitude(Double.valueOf(position.getLatitude()));
		}
		return location;
	}


	/**
	 * Reads a float stored as text in the default store, and otherwise a float from the private
	 * file. Returns -1 when neither holds one or the activity is null.
	 */
	public static float getFloatSetting(Activity activity,String key){
		// -1 marks "not found". A stored value of exactly -1 is treated the same and leads on to
		// the private file.
		float value = -1;
		if (activity != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			// Keys not listed in defaultSettingValue get "", which Float.valueOf rejects. value
			// then stays -1 and the private file written by savePreferenceFloat is read.
			String defaultValue = defaultSettingValue(key, activity.getResources());
			String valueAsString = preferences.getString(key, defaultValue);
			try{
				value = Float.valueOf(valueAsString);
			} catch (NumberFormatException ex){}
			if (value == -1 ){
				SharedPreferences sharedPreference =
						activity.getSharedPreferences("exampleGpsFile",Context.MODE_PRIVATE);
				value = sharedPreference.getFloat(key, -1);
			}
		}

		return value;
	}
	/**
	 * Same lookup as getFloatSetting but for ints. Text such as "2.5" fails Integer.valueOf and
	 * falls through to the private file written by savePreferenceInt.
	 */
	public static int getIntPreference(Activity activity,String key){
		int value = -1;
		if (activity != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			String defaultValue = defaultSettingValue(key, activity.getResources());
			// Keys with a numeric default, such as the seconds between updates ("2"), return that
			// default when unset and never reach the private file.
			String valueAsString = preferences.getString(key, defaultValue);
			try{
				value = Integer.valueOf(valueAsString);
			} catch (NumberFormatException ex){}
			if (value == -1 ){
				SharedPreferences sharedPreference =
						activity.getSharedPreferences("exampleGpsFile",Context.MODE_PRIVATE);
				value = sharedPreference.getInt(key, -1);
			}
		}

		return value;
	}


	/**
	 * Summarises a track from its positions: the name from the first titled parent point, the
	 * straight-line distance summed over consecutive points, the time span, average and maximum
	 * speed, the altitude range and the total climb plus descent. Returns null for fewer than two
	 * positions.
	 */
	private static TrackSummary generateTrackSummary(int selectedParentId,ArrayList<TrackPoint> tracksList){
		TrackSummary trackSummary = null;
		// A positive id reloads the positions from the database and replaces the list passed in.
		// Id 0 keeps the caller's list. A non-positive id with a null list throws
		// NullPointerException at the size call below.
		if (selectedParentId > 0)
			tracksList = MainActivity.positionDatabase.selectPositionsByParent(selectedParentId + "", true);

		Logger.logDebug("Utils", "i generateTrackSummary(int parentId, ArrayList<Position> tracksList), fant " + tracksList.size() + " posisjoner for track");
		// Fewer than two positions returns null, so callers must check before inserting a summary.
		if (tracksList.size() > 1){
			String name = null;
			int totalDistance = 0;
			int totalTime = 0;
			float speed = 0;
			int maxSpeed = 0;
			int highestAltitude = 0;
			int lowestAltitude = 0;
			int activityType = 0;
			long timeDiff = 0;
			Logger.logDebug("Utils", "i generateTrackSummary, dateAsNumber for siste og forste posisjon: " + Long.valueOf(tracksList.get(tracksList.size()-1).getTimestamp()) + ", " + Long.valueOf(tracksList.get(0).getTimestamp()));
			// The absolute difference between the first and last timestamps, so ascending or
			// descending order give the same result: 1 000 000 and 1 600 000 ms give 600 s.
			timeDiff = Long.valueOf(tracksList.get(0).getTimestamp()) - Long.valueOf(tracksList.get(tracksList.size()-1).getTimestamp());
			if (timeDiff < 0)
				timeDiff = Math.abs(timeDiff);
			totalTime = (int) (timeDiff/1000);  
			for (int i = 0; i < tracksList.size() - 1; i++) { 
				TrackPoint trackPoint = tracksList.get(i);
				// The first parent point with a non-null title names the track. The loop stops
				// before the last element, so the last point's title is not checked.
				if (name == null && trackPoint.isParent()){
					if (trackPoint.getTitle() != null)
						name = trackPoint.getTitle();
				}

				// Each segment uses latitude and longitude only and is truncated to whole metres
				// before adding, as in totalDistance.
				Location start = new Location("");
				start.setLatitude(Double.valueOf(trackPoint.getLatitude()));
				start.setLongitude(Double.valueOf(trackPoint.getLongitude()));
				Location end = new Location("");
				trackPoint = tracksList.get(i+1);
				end.setLatitude(Double.valueOf(trackPoint.getLatitude()));
				end.setLongitude(Double.valueOf(trackPoint.getLongitude()));
				int distance = Integer.valueOf((int) start.distanceTo(end));
				totalDistance = totalDistance + distance;
			}

			Logger.logDebug("Utils", "i generateTrackSummary, distance: " + totalDistance + " m, totalt : " + formatDuration(totalTime));

			maxSpeed = maxSpeed(tracksList);
			// Average speed in metres per second: 3000 m over 600 s gives 5.0, and a zero time
			// gives 0.
			speed = ratioOrZero(totalDistance,totalTime);
			highestAltitude = findHighestAltitude(tracksList);
			lowestAltitude = findLowestAltitude(tracksList);
			int totalDiffs = totalAltitudeDifference(tracksList);

			// The activity type is passed as 0 here.
			trackSummary = new TrackSummary(selectedParentId,name,totalDistance,totalTime,
					speed,maxSpeed,highestAltitude,lowestAltitude,totalDiffs,activityType); 
		}
		return trackSummary;
	}

	/**
	 * Digital clock form, so 65 s gives "0:01:05".
	 */
	public static String formatClock(long totalSecs){
		return AppUtils.buildDuration(totalSecs,true,false,false);
	}

	/**
	 * Word form with hours, minutes and, below an hour, seconds. longVersion selects the long
	 * minute and second labels.
	 */
	public static String formatDurationWords(int totalSecs, boolean longVersion){
		return AppUtils.buildDuration(totalSecs,false,true,longVersion);
	}
	/**
	 * Word form with the short labels.
	 */
	public static String formatDuration(int totalSecs){
		return AppUtils.formatDurationWords(totalSecs,false);
	}

	/**
	 * Like getStringPreference but takes any Context and has no null check. An empty or missing
	 * value in the default store falls back to the private file, and then to "".
	 */
	public static String getStringSetting(Context context, String key ){
		String value = "";
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String defaultValue = defaultSettingValue(key, context.getResources());
		value = preferences.getString(key, defaultValue);
		// Keys with a non-empty default, such as the speed unit, return that default when unset
		// and never reach the private file.
		if (value == null || value.length() == 0){
			SharedPreferences sharedPreference =
					context.getSharedPreferences("exampleGpsFile",Context.MODE_PRIVATE);
			value = sharedPreference.getString(key, "");
		}
		return value;
	}




	/**
	 * Starts with two newlines so it can be appended straight after a message body. It adds a line
	 * naming the app and a line with where to find more about it.
	 */
	public static String buildEmailFooter(Resources resources){
		return new StringBuffer()
		.append("\n\n" + resources.getString(R.string.ThisEmailWasSentFromTheAndroidApp) + " ")
		.append(resources.getString(R.string.app_name) +"\n")
		.append(resources.getString(R.string.MoreInfoAboutTheAppCanBeFoundHere) + ":")
		.append(" https://play.google.com/store/apps/developer?id=Example+Developer")
		.toString();	
	}

	/**Metode som returnerer default verdi for flere preferences. Den brukes i kombinasjon med getStringSetting-metoden. */
	private static String defaultSettingValue(String key, Resources resources){
		// Every key not listed returns "". The numeric getters cannot parse that, which sends them
		// on to the private file. A null key throws NullPointerException at equals.
		String value = "";
		if (key.equals(resources.getString(R.string.CHOOSEN_SPEED_UNIT_DB_ID)))
			value = resources.getString(R.string.SPEED_AS_MPH_DB_ID);
		else if (key.equals(resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID)))
			value = resources.getString(R.string.DISTANCE_UNITS_AS_MILES_DB_ID);
		else if (key.equals(resources.getString(R.string.LAST_GPS_MOVEMENT_LIMIT_DB_ID)))
			value = "2";
		else if (key.equals(resources.getString(R.string.SECONDS_BETWEEN_GPS_UPDATE_DB_ID)))
			value = "2";
		else if (key.equals(resources.getString(R.string.ALTITUDE_OFFSET_VALUE_DB_ID)))
			value = "0";
		return value;
	}

	/**
	 * Sets the track title view. A non-empty name argument wins over the summary's title, and the
	 * title of the position whose id is parentId is used only when both are empty. With nothing to
	 * show, the view is left as it was.
	 */
	public static void updateTrackTitle(Activity activity,int parentId,String name){
		TrackSummary trackSummary = MainActivity.positionDatabase.getTrackSummaryByParentId(parentId);
		TrackPoint trackPoint = MainActivity.positionDatabase.selectPositionById(parentId);

		TextView trackInfoTextView = (TextView) activity.findViewById(R.id.title_textView_trackInfo);
		String title = "";
		// The stored summary title is the default, and a non-empty name below overrides it.
		if (trackSummary != null)
			title = trackSummary.getTitle();
		if (name != null && name.length() > 0)
			title = name;
		if (title != null && title.length() > 0){
			trackInfoTextView.setText(title);
			trackInfoTextView.setVisibility(View.VISIBLE);
		}else if (trackPoint != null && trackPoint.getTitle() != null){
			trackInfoTextView.setText(trackPoint.getTitle());
			trackInfoTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The sum of the climbs and descents between points, so 100, 120 and 110 give 20 + 10 = 30.
	 * Altitudes must be whole-number strings. On the first one that fails to parse, the sum so far
	 * is returned.
	 */
	public static int totalAltitudeDifference(ArrayList<TrackPoint> positions){
		int absHeight = 0;
		if (positions != null && positions.size() > 0){
			int index = 0;
			try {
				// Stops one before the end because each step reads the next element as well.
				for (index = 0; index < positions.size() - 1; index++) {
					TrackPoint trackPoint = positions.get(index);
					int baseHeight = Integer.valueOf(trackPoint.getAltitude());
					trackPoint = positions.get(index +1);
					int currHeight = Integer.valueOf(trackPoint.getAltitude());
					int tempDiff = Math.abs(currHeight - baseHeight);
					absHeight = absHeight + tempDiff;
				}
			}catch (NumberFormatException ex){
				Logger.logError("Utils", "findTotaltAltitudeDifferenceForTrack(...) NumberFormatException for: " + 
						positions.get(0).getAltitude() + ", e:" + ex.getMessage() + "/" + ex.toString());
			}
		}
		return absHeight;
	}

	/** Sjekker om avstanden fra siste lagrede posisjon er sannsynlig for tiden som har gått og farten. */
	public static boolean isWithinExpectedMovement(ArrayList<TrackPoint> tracksList,float speed,GregorianCalendar lastFixTime,Location currentLocation){
		// Returns true for an empty or null list. Otherwise the allowed distance is seconds since
		// the last stored point × speed (truncated to int) × a factor. The factor is 2 by default,
		// 3 between 13 and 20, 4 above 20. With 10 s at speed 5 and a factor of 2, 100 m is allowed.
		boolean withinExpectedMovement = true;
		if (tracksList != null && tracksList.size() > 0){
			// Compares against the last element, so the list must end with the newest stored
			// point.
			TrackPoint trackPoint = tracksList.get(tracksList.size()-1);
			Location start = new Location(currentLocation);
			start.setAltitude(Double.valueOf(trackPoint.getAltitude()));
			start.setLongitude(Double.valueOf(trackPoint.getLongitude()));
			start.setLatitude(Double.valueOf(trackPoint.getLatitude()));
			float distanceInMeter = start.distanceTo(currentLocation);
			// The gap runs from the stored point to lastFixTime, not to the current clock.
			long fixTimeInMillis = Long.valueOf(trackPoint.getTimestamp());
			long lastFixTimeInMillis = lastFixTime.getTimeInMillis();
			long timeDiff = lastFixTimeInMillis - fixTimeInMillis;
			long timeDiffInSeconds = timeDiff/1000;
			// Both factors are truncated: 10 s at speed 5.9 counts as 10 × 5 × 2 = 100. Speed
			// exactly 13 or exactly 20 keeps the factor 2.
			int expectedMoving = (int) timeDiffInSeconds * (int) speed * 2;
			if (speed > 13 && speed < 20)
				expectedMoving = (int) timeDiffInSeconds * (int) speed * 3;
			else if (speed > 20)
				expectedMoving = (int) timeDiffInSeconds * (int) speed * 4;
			if (distanceInMeter > expectedMoving)
				withinExpectedMovement = false;
			// Gaps longer than 30 s are accepted whatever the distance. A null currentLocation or
			// lastFixTime throws NullPointerException above.
			if (timeDiffInSeconds > 30)
				withinExpectedMovement = true;
		}
		return withinExpectedMovement;
	}

	/**
	 * Reads the default store with the built-in default. The private file is consulted only when
	 * the stored value is not a boolean.
	 */
	public static boolean getBooleanPreference(Activity activity,String key){
		return AppUtils.getBooleanSetting(activity, key, false); 
	}
	/**
	 * With privateFileOnly false, a key missing from the default store returns defaultValue and counts
	 * as found, so the private file is read only when the stored value is not a boolean. Values
	 * written by saveBooleanSetting are therefore seen only through privateFileOnly true, as
	 * isBetaUser does.
	 */
	public static boolean getBooleanSetting(Activity activity,String key,boolean privateFileOnly){
		boolean value = false;
		boolean defaultValue = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// True only for the show-map key. Every other key defaults to false.
		defaultValue = isShowMapSetting(key, activity.getResources());
		boolean found = false;
		if (! privateFileOnly){
			try{
				// getBoolean throws ClassCastException when the key holds another type, such as
				// the String that savePreferenceString writes. That is the only path that falls
				// through to the private file.
				value = preferences.getBoolean(key, defaultValue);
				found = true;
			} catch (ClassCastException ex){}
		}
		
		if (found == false){
			SharedPreferences sharedPreference =
					activity.getSharedPreferences("exampleGpsFile",Context.MODE_PRIVATE);
			value = sharedPreference.getBoolean(key, defaultValue);
		}
		return value;
	}
	
	/**
	 * Writes the same text twice: to the app's internal files directory and, when external storage
	 * is writable, to the external cache. sendEmail attaches the external copy.
	 */
	public static void writeKmlFile(Activity activity,String kmlText,String kmlFileName){ 
		// A null name uses the default that sendEmailWithPositions looks for.
		if (kmlFileName == null){
			kmlFileName = "gps_coordinates.kml";
		}
		try{
			// The internal write replaces any earlier file. Its failures are logged and reported,
			// and the external copy is still attempted afterwards.
			FileOutputStream fos = activity.openFileOutput(kmlFileName,Context.MODE_PRIVATE);
			try {
				fos.write(kmlText.getBytes());
			} finally {
				fos.close();
			}

		} catch (FileNotFoundException ex) {
			Logger.logErrorAndNotify("Utils", "createKMLFile(...), FileNotFoundException, e:" + ex.toString(),activity);
		} catch (IOException ex) {
			Logger.logErrorAndNotify("Utils", "i createKMLFile(...) - IOException , e:" + ex.toString(),activity);
		}
		// The external copy is made only when storage is mounted read-write. Read-only or missing
		// storage leaves just the internal file.
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)){
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else{
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		// Any earlier file of the same name is deleted and created again before writing.
		if (mExternalStorageWriteable){ 
			Logger.logDebug("Utils", "i createKMLFile(...) 7, lagerer til:" + activity.getExternalCacheDir());

			File kmlFile = new File(activity.getExternalCacheDir(),kmlFileName);
			Logger.logDebug("Utils", "i createKMLFile(...) 8");

			if(kmlFile != null && kmlFile.exists())
			{
				kmlFile.delete();
				Logger.logDebug("Utils", "i createKMLFile(...) 9 fil eksisterer allerede");
			}
			try{
				kmlFile.createNewFile();
				Logger.logDebug("Utils", "i createKMLFile(...) 10");
				FileOutputStream fos = new FileOutputStream(kmlFile);
				try {
					fos.write(kmlText.getBytes());
				} finally {
					fos.close();
				}

			} catch (FileNotFoundException ex) {
				Logger.logErrorAndNotify("Utils", "i createKMLFile 13(...) - FileNotFoundException, e:" + ex.toString(),activity);
			} catch (IOException ex) {
				Logger.logErrorAndNotify("Utils", "i createKMLFile 14(...) - IOException , e:" + ex.toString(),activity);
			} catch (Exception ex){
				Logger.logErrorAndNotify("Utils", "i createKMLFile 15(...) - Exception , e:" + ex.toString() + " / " + ex.getMessage() ,activity);
			}
		}
	}
	/**
	 * Writes to the default store. commit runs synchronously and its result is not checked.
	 */
	public static void savePreferenceString(Activity activity,String key, String value){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = settings.edit();
		// A null key skips the put, but commit still runs with nothing changed.
		if (key != null)
			editor.putString(key, value);

		editor.commit();
	}

	/**
	 * Writes to the private file. getIntPreference reads it only when the default store has no
	 * parsable int for the key.
	 */
	public static void savePreferenceInt(Activity activity,String key, int value){
		SharedPreferences settings = activity.getSharedPreferences("exampleGpsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (key != null)
			editor.putInt(key, value);

		editor.commit();
	}
	/**
	 * Starts the voice service for each distance milestone passed since the last one announced.
	 * The milestones are multiples of the chosen trigger distance, checked up to 100 of them.
	 */
	public static void playBackgroundVoice(Context context, long totalDistanceInMeter,long totalTimeInSeconds){
		Activity activity = MainActivity.activity;
		// The last announced milestone in metres, or -1 when none is stored.
		int lastSpechInMeters = getIntPreference(activity,"lastSpeechAudioInMetersDbId");
		Logger.logDebug("Utils", "i playBackgroundVoice(...), totalDistanceInMeters: " + totalDistanceInMeter + ", lastSpechInMeters: " + lastSpechInMeters);
		// The trigger distance. An unset value reads as -1, which makes every milestone negative,
		// so the first branch never fires.
		int choosenDistanceTriggerInMeter = getIntPreference(activity,"audioSpeechChoosenDistanceTriggerId");
		double milestone = 0;
		milestone = Double.valueOf(choosenDistanceTriggerInMeter);

		// Checks milestones trigger, 2 × trigger and so on, 100 in all. With a trigger of 1000, a
		// last value of 1000 and a distance of 3500, milestone 1000 fails and 2000 and 3000 both
		// fire. The stored value ends at 3000.
		int maxIterations = 100;
		for (int i = 0; i < maxIterations; i++) {
			// lastSpechInMeters is read once before the loop and not updated inside it, so every
			// milestone between it and the distance fires in the same call.
			if (totalDistanceInMeter > milestone && lastSpechInMeters < milestone){
				int milestoneInMeters = (int) milestone;
				savePreferenceInt(activity,"lastSpeechAudioInMetersDbId",milestoneInMeters);
				Logger.logDebug("Utils", "i onLocationChanged(...) - starter BackgroundSoundService");
				Intent backgroundVoice = new Intent(activity, BackgroundSoundService.class);
				backgroundVoice.putExtra("distanceInMeter", String.valueOf(milestoneInMeters));
				backgroundVoice.putExtra("timeInSeconds", String.valueOf(totalTimeInSeconds));
				context.startService(backgroundVoice);
			} else if (i == 0 && totalDistanceInMeter == 0 && totalTimeInSeconds == 0 ){
				Intent backgroundVoice = new Intent(activity, BackgroundSoundService.class);
				backgroundVoice.putExtra("distanceInMeter", 0);
				backgroundVoice.putExtra("timeInSeconds", 0);
				context.startService(backgroundVoice);
			}
			milestone = milestone + choosenDistanceTriggerInMeter;
		}		
	}

	/**
	 * Writes to the private file. The string getters read it only when the default store's value
	 * for the key is empty.
	 */
	public static void saveStringSetting(Context context, String key, String value) {
		SharedPreferences sharedPreference =
				context.getSharedPreferences("exampleGpsFile",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();

		if (key != null)
			editor.putString(key, value);

		editor.commit();
	}


	/**
	 * Asks whether to open the location settings. Yes opens them, and No hides the waiting text
	 * and progress bar and shows the turn-on button. Both buttons send an analytics event when a
	 * tracker exists.
	 */
	public static void showGpsDisabledDialog(Resources resources, final Activity activity){
		String message = resources.getString(R.string.GPSIsDiabledThisAppNeed);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);

		// A neutral button carries the "Yes" text.
		builder.setNeutralButton(resources.getString(R.string.Yes),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
				if (MainActivity.tracker != null)
					MainActivity.tracker.send(MapBuilder.createEvent("Dialogbox - GPS not enabled",
							"Dialogbox - GPS not enabled, Enable-GPS-button", "Enable-GPS-button", null)
							.set("&sc", "start").build());
			}
		});

		// Views missing from the current layout come back null and are skipped one by one.
		builder.setNegativeButton(resources.getString(R.string.No),
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button is looked up through MainActivity.activity and the other two views
				// through the passed activity.
				Button turnOnGPSButton = (Button) MainActivity.activity.findViewById(R.id.saveFragment_turnOnGPSButton);
				TextView textview1_id = (TextView) activity.findViewById(R.id.saveFragment_textview1_id);
				ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.saveFragment_waiting_for_gps_progressBar);
				if (textview1_id != null){
					textview1_id.setVisibility(View.GONE);
				}
				if (progressBar != null){
					progressBar.setVisibility(View.GONE);
				}

				if (turnOnGPSButton != null)
					turnOnGPSButton.setVisibility(View.VISIBLE);
				if (MainActivity.tracker != null)
					MainActivity.tracker.send(MapBuilder.createEvent("Dialogbox - GPS not enabled",
							"Dialogbox - GPS not enabled, Not enable-GPS-button", "Not enable-GPS-button", null)
							.set("&sc", "start").build());
			}
		});
		builder.show();
	}

	/**
	 * Shares the text through a chooser started on MainActivity.activity, with a fixed subject and
	 * the app's footer appended to the text.
	 */
	public static void shareCoordinates(Resources resources, String resultCoordinatesAsLink){
		Intent share = new Intent(Intent.ACTION_SEND); 
		share.setType("text/plain"); 
		share.putExtra(Intent.EXTRA_SUBJECT,resources.getString(R.string.IAmSharingTheFollowingLocationWithYou));
		share.putExtra(Intent.EXTRA_TEXT,  resultCoordinatesAsLink + "\n\n" 
				+ resources.getString(R.string.SentFromTheAndroidApp) + " " 
				+ resources.getString(R.string.app_name) +"\n"
				+ resources.getString(R.string.MoreInfoAboutTheAppCanBeFoundHere) + ":" + " https://play.google.com/store/apps/details?id=com.example.gpslocationsaver");
		// The chooser lets the user pick any app that handles plain-text ACTION_SEND.
		MainActivity.activity.startActivity(Intent.createChooser(share, resources.getString(R.string.ShareTheCoordinatesOn)));
		Intent.createChooser(share, ""); 
	}

	/**
	 * Saves the view's drawing cache as "screenshot.png" in the external cache, replacing any
	 * earlier file. Failures are only logged.
	 */
	public static void takeScreenShot(View view,Activity activity){
		// A null bitmap makes compress throw, and the catch below logs it.
		Bitmap bitmap = view.getDrawingCache();
		// The name must match the file shareMapScreenshot looks for.
		File file = new File(activity.getExternalCacheDir(), "screenshot.png");
		if (file != null && file.exists())
			file.delete();
		try{
			file.createNewFile();
			FileOutputStream ostream = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
			} finally {
				ostream.close();
			}
		}catch (Exception ex){
			Logger.logError("Utils", "i takeScreenShoot(...), Exception: " + ex.getMessage()+ ", " + ex.toString());
		}
	}

	/** Sjekker om tracken har et sammendrag, og genererer det på nytt hvis det mangler. */
	public static void ensureTrackSummary(TrackPoint position, boolean regenerate){
		Logger.logDebug("Utils", "i OnItemClickListener selectedParent id: " + position.getIndex());
		// The position's index is used as the parent id of its track.
		TrackSummary trackSummary = MainActivity.positionDatabase.getTrackSummaryByParentId(position.getIndex());
		if (trackSummary != null){
			Logger.logDebug("Utils", "i OnItemClickListener, TrackSummary2 - parentId: " + trackSummary.getTrackId() + ", tid i sekunder: " + trackSummary.getTotalTime() + ", distanse: " + trackSummary.getMeters() + " m");
			Logger.logDebug("Utils", "i OnItemClickListener, TrackSummary2 - time1: " + formatDuration(trackSummary.getTotalTime()));
		} else{
			Logger.logDebug("Utils", "i OnItemClickListener, trackSummary er null, genererer trackSummary paa nytt ");
			// When regenerate is false, a missing summary is only logged.
			if (regenerate){
				// Rebuilt from the database positions. Fewer than two positions give null, and
				// then nothing is inserted.
				TrackSummary newTrackSummary = loadTrackSummary(position.getIndex());
				if (newTrackSummary != null)
					MainActivity.positionDatabase.insertTrackSummary(newTrackSummary);
			}
		}
	}

	/**
	 * Offers plain text or KML. Picking an item stores "true" or "false" under
	 * "sendEmailAsKMLFormat" straight away, and OK sends in the stored format.
	 */
	public static void showSendEmailDialog(final Resources resources,final Activity activity){
		AlertDialog.Builder dialogBox = new AlertDialog.Builder(activity);
		final String plainText = resources.getString(R.string.SendAsPlaneText);
		final String kmlText = resources.getString(R.string.SendAsKMLFormat);
		final CharSequence[] choiceItems = { plainText, kmlText };
		Logger.logDebug("Utils", "i createDialogboxSendEmail() 1");

		// -1 means no item starts checked, so OK without a pick uses whatever an earlier dialog
		// stored.
		dialogBox.setSingleChoiceItems(choiceItems, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Logger.logDebug("Utils", "i createDialogboxSendEmail() i onClick(...) which:" + which + ", arg0:" + dialog.toString());
				// == works here because choiceItems holds the very String objects in plainText and
				// kmlText.
				if (choiceItems[which] == plainText){
					Logger.logDebug("Utils", "i createDialogboxSendEmail() - onClick(...), send som KML=false");
					savePreferenceString(activity, "sendEmailAsKMLFormat", "false");
				}
				else if (choiceItems[which] == kmlText){
						Logger.logDebug("Utils", "i createDialogboxSendEmail() - onClick(...), send som KML=true");
						savePreferenceString(activity, "sendEmailAsKMLFormat", "true");
				}
			}
		});
		String sendAsKML = getStringPreference(activity, "sendEmailAsKMLFormat");
		Logger.logDebug("Utils", "i createDialogboxSendEmail() - sendAsKMLFormat=" + sendAsKML);
		// With nothing ever stored the preference is empty and OK sends nothing. Boolean.valueOf
		// accepts "true" in any case and reads anything else as false.
		dialogBox.setNeutralButton(resources.getString(R.string.Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String sendAsChoice = AppUtils.getStringPreference(activity, "sendEmailAsKMLFormat");
				if (sendAsChoice != null && sendAsChoice.length() > 0){
					Logger.logDebug("Utils", "i createDialogboxSendEmail() - onClick-ok, sendAsChoice="+sendAsChoice);
					Boolean sendAsKml = Boolean.valueOf(sendAsChoice);
					if (sendAsKml){
						Logger.logDebug("Utils", "i createDialogboxSendEmail() - onClick-ok, send som KML");
						AppUtils.sendEmailWithPositions(true,resources,activity);
					} else{
						Logger.logDebug("Utils", "i createDialogboxSendEmail() - onClick-ok, ikke send som KML");
						AppUtils.sendEmailWithPositions(false,resources,activity);
					}
				}
			}
		});

		dialogBox.setNegativeButton(resources.getString(R.string.Cancel), null);
		Logger.logDebug("Utils", "i createDialogboxSendEmail() 2");
		dialogBox.show();
	}


	/** eposten kan sendes i KML format eller i vanlig tekst. */
	private static void sendEmailWithPositions(boolean sendAsKML,Resources resources,Activity activity){

		// At most 300 positions are exported.
		int max = 300;
		// Positions belonging to summarised tracks are dropped before the limit is applied.
		ArrayList<TrackPoint> allPositionsList = filterPositions((ArrayList<TrackPoint>) MainActivity.positionDatabase.getAllPositions(),max);
		Logger.logDebug("Utils", "i sendEmailWithPositions(...) 2 posList :" + allPositionsList.size());
		StringBuffer textAsMessage = new StringBuffer();
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);
		// filterPositions returns a list even for null input, so this check does not fail.
		if (allPositionsList != null){
			if (sendAsKML){
				// Point-mode KML, one placemark per position, becomes the message body and is
				// written under the default file name.
				textAsMessage.append(toKml(allPositionsList,false));
				writeKmlFile(activity,textAsMessage.toString(),null);
			} else {
				// Plain text gives one line per position: date, labels, "lat,long", then the title
				// in parentheses.
				for (int i = 0; i < allPositionsList.size();i++){
					TrackPoint trackPoint = allPositionsList.get(i);
					Date date = new Date(Long.valueOf(trackPoint.getTimestamp()));
					textAsMessage.append(dateFormat.format(date) + " - " + resources.getString(R.string.Lat) 
							+ "," + resources.getString(R.string.Long)
							+ ": " + trackPoint.getLatitude() 
							+ "," + trackPoint.getLongitude()
							+ "(" + trackPoint.getTitle() + ") \n");
				}
			}
		}

		Logger.logDebug("Utils", "i sendEmailWithPositions(...) part 2");
		File kmlFile = null;
		// In KML mode the external-cache copy is the one passed on. A missing file is reported,
		// but the email still goes out.
		if (sendAsKML){
			Logger.logDebug("Utils", "i sendEmailWithPositions(...) sender epost med kml-fil som vedlegg");
			ArrayList<Uri> uris = new ArrayList<Uri>();

			String path = activity.getFilesDir().getAbsoluteFile().toString();
			Logger.logDebug("Utils", "i sendEmailWithPositions(...) sender epost med kml-fil, leter i katalogen " + path);
			kmlFile = new File(activity.getFilesDir().getAbsoluteFile(), "gps_coordinates.kml");    
			if(!kmlFile.exists()) {
				Logger.logErrorAndNotify("Utils", "sendEmailWithPositions(...), does not find any kml file",activity);
			}
			uris.add(Uri.fromFile(kmlFile));

			Logger.logDebug("Utils", "i sendEmailWithPositions(...) sender epost med kml-fil, vedlegg har path:" + activity.getExternalCacheDir());
			// This path replaces the internal one, so only the external-cache file reaches
			// sendEmail.
			kmlFile = new File(activity.getExternalCacheDir(),"gps_coordinates.kml");
			if(!kmlFile.exists()) {
				Logger.logErrorAndNotify("Utils", "i sendEmailWithPositions(...) sender epost med kml-fil, finner ikke fil!",activity);
			}
		}

		textAsMessage.append(buildEmailFooter(resources));
		// firstDate is null, so sendEmail looks for undated extra files. In plain-text mode
		// kmlFile is null and nothing is attached.
		sendEmail(kmlFile,resources.getString(R.string.SubjectOfEmail),textAsMessage.toString(),null,resources,activity,null);
	}

	/**
	 * An account name counts only when it is longer than two characters.
	 */
	public static boolean hasGoogleAccount(){
		boolean hasAccount = false;
		String accountName = getStringPreference(MainActivity.activity, "googleAccountNameId");
		if (accountName != null && accountName.length() > 2)
			hasAccount = true;
		return hasAccount;
	}

	/**
	 * The distance unit defaults to the miles id, so with nothing stored this returns false and
	 * usesImperialDistance returns true.
	 */
	public static boolean usesMetricDistance(Activity activity) {
		Resources resources = activity.getResources();
		boolean usesMeter = false;
		String unit = getStringPreference(activity, resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID));
		if (unit != null && unit.equals(resources.getString(R.string.DISTANCE_UNITS_AS_METERS_AND_KM_DB_ID)))
			usesMeter = true;
		return usesMeter;
	}
	
	/**
	 * True when the stored distance unit, or its miles default, equals the miles id.
	 */
	public static boolean usesImperialDistance(Activity activity) {
		Resources resources = activity.getResources();
		boolean usesImperialSystem = false;
		String unit = getStringPreference(activity, resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID));
		if (unit != null && unit.equals(resources.getString(R.string.DISTANCE_UNITS_AS_MILES_DB_ID)))
			usesImperialSystem = true;
		return usesImperialSystem;
	}
	/**
	 * The altitude unit has no default, so an unset key returns "" from both stores and this
	 * returns false.
	 */
	public static boolean usesFeet(Activity activity) {
		Resources resources = activity.getResources();
		boolean usesFeet = false;
		String unit = getStringPreference(activity,resources.getString(R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID));
		if (unit != null && unit.equals(resources.getString(R.string.ALTITUDE_UNITS_AS_FEET_DB_ID)))
			usesFeet = true;
		return usesFeet;
	}
	/**
	 * True only when nautical miles is stored explicitly, because the default is miles.
	 */
	public static boolean usesNauticalMiles(Activity activity) {
		Resources resources = activity.getResources();
		boolean usesNM = false;
		String unit = getStringPreference(activity, resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID));
		if (unit != null && unit.equals(resources.getString(R.string.DISTANCE_UNITS_AS_NAUTICAL_MILES_DB_ID)))
			usesNM = true;
		return usesNM;
	}

	/** Default verdi for boolean-innstillinger: kun visning av kart er på som standard. */
	private static boolean isShowMapSetting(String key, Resources resources){
		// Only the show-map key defaults to true. The other listed keys return false, as unlisted
		// keys do.
		boolean isShowMapSetting = false;
		if (key.equals(resources.getString(R.string.SHOW_MAP_DB_ID)))
			isShowMapSetting = true;
		else if (key.equals(resources.getString(R.string.SHOW_EXTRA_GPS_INFO_DB_ID)))
			isShowMapSetting = false;
		else if (key.equals("userQueryDateTaken1_aId"))
			isShowMapSetting = false;
		else if (key.equals("waitForGpsTextThreadRunning"))
			isShowMapSetting = false;
		return isShowMapSetting;
	}

	/** Aktivitetstyper som par av id og navn. */
	public static String[][] activityTypes(Resources resources){
		// "510" and "0" both map to Other. These ids are the ones compared in
		// calculateBurnedCalories.
		return new String[][]{{"501", resources.getString(R.string.Running)},
				{"502", resources.getString(R.string.Cycling)}, {"500", resources.getString(R.string.Walking)},
				{"503", resources.getString(R.string.Hiking)}, {"504", resources.getString(R.string.Driving)},
				{"510", resources.getString(R.string.Other)}, {"0", resources.getString(R.string.Other)}};
	}
	
	/**
	 * Browses external storage in nested dialogs up to four levels deep, listing directories and
	 * names containing ".kml". Picking a file only logs checks on it, and at the second level it
	 * also logs its lines.
	 */
	public static void chooseKmlFileToImport(final Activity activity){
		Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 1");
		// Without MainActivity.resources, or with a null activity, nothing is shown.
		final Resources resources = MainActivity.resources;
		if (activity != null && resources != null){
			
			// The root of external storage. mkdirs makes sure it exists before listing.
			final File fileDirectory = new File( Environment.getExternalStorageDirectory() + "//" );
			try{
				fileDirectory.mkdirs();
			} catch (SecurityException ex){
				Logger.logError("Utils", "i chooseKmlFileToImport(...) 2, unable to write on the sd card " + ex.toString());
			}
			// A name passes if it contains ".kml" anywhere, such as "a.kml.bak", or if it is a
			// directory.
			final FilenameFilter filenameFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					File temp = new File(dir, name);
					boolean isKMLFile = name.contains(".kml");
					boolean isDirectory = temp.isDirectory();  
					return isKMLFile || isDirectory;
				}
			};
			// list returns null when the directory cannot be read. The log below notes that case,
			// and the dialog is still shown.
			String[] list = {};
			if(fileDirectory.exists()){
				list = fileDirectory.list(filenameFilter); 
			}
			final String[] listCopy = list;
			AlertDialog.Builder level1Builder = new AlertDialog.Builder(activity);
			level1Builder.setTitle("Choose your file");
			if (list == null)
				Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 2, Showing file picker before loading the file list");
			// At this top level only directories lead anywhere. A chosen file does nothing.
			level1Builder.setItems(list, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String selectedFileName = listCopy[whichButton];
					Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 2, i onClick, valgt fil: " + selectedFileName);
					final File chosenFile = new File(fileDirectory, selectedFileName);
					// A directory opens the second-level dialog with its filtered entries.
					if (chosenFile.isDirectory()){
						Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 3, i onClick, valgt fil: " + selectedFileName + " er en katalog!");
						String[] list2 = chosenFile.list(filenameFilter);
						Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 4, i onClick, valgt fil: " + selectedFileName + ", fant " + list2.length + " filer i katalogen");
						final String[] list2Copy = list2; 
						DialogInterface.OnClickListener level2DialogListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String selectedFileName2 = list2Copy[which];
								final File chosenFile2 = new File(chosenFile, selectedFileName2);
								Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 5a, selected file: " + chosenFile2);
								// At the second level a directory opens a third dialog. A file is
								// checked and read line by line into the log.
								if (chosenFile2.isDirectory()){
									Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 5b selected file: " + chosenFile2 + " is a directory");
									final String[] list3 = chosenFile2.list(filenameFilter);
									DialogInterface.OnClickListener level3DialogListener = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											String selectedFileName3 = list3[which];
											final File chosenFile3 = new File(chosenFile2, selectedFileName3);
											Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 6a, selected file: " + chosenFile3);
											// At the third level a directory opens a fourth
											// dialog, and a file is only checked for read access.
											if (chosenFile3.isDirectory()){
												Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 6b selected file: " + chosenFile3 + " is a directory");
												final String[] list4 = chosenFile3.list(filenameFilter);
												DialogInterface.OnClickListener level4DialogListener = new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														String selectedFileName4 = list4[which];
														File chosenFile4 = new File(chosenFile3, selectedFileName4);
														Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 7a, selected file: " + chosenFile4);
														// At the fourth level a directory is listed, but the
														// result is not shown.
														if (chosenFile4.isDirectory()){
															Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 7b selected file: " + chosenFile4 + " is a directory");
															chosenFile4.list(filenameFilter);
														}
														else if (chosenFile4.isFile()){
															Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 12, selected file: " + chosenFile4 + " is not a directory!");
															boolean canRead = chosenFile4.canRead();
															if (canRead){
																Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 12, selected file: " + chosenFile4 + " is possible to read");
															}
														}
													}
												};
												AlertDialog.Builder level4Builder = new AlertDialog.Builder(activity);
												level4Builder.setTitle("Choose your file");
												level4Builder.setItems(list4, level4DialogListener);
												level4Builder.show();
											}
											else if (chosenFile3.isFile()){
												Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 11, selected file: " + chosenFile3 + " is not a directory!");
												boolean canRead = chosenFile3.canRead();
												if (canRead){
													Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 11, selected file: " + chosenFile3 + " is possible to read");
												}
											}
										}
									};
									AlertDialog.Builder level3Builder = new AlertDialog.Builder(activity);
									level3Builder.setTitle("Choose your file");
									level3Builder.setItems(list3, level3DialogListener);
									level3Builder.show();
								}
								else{
									Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 10a, selected file: " + chosenFile2 + " is not a directory!");
									boolean isFile = chosenFile2.isFile();
									if (isFile){
										Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 10a, selected file: " + chosenFile2 + " is a file!");
									}
									boolean canRead = chosenFile2.canRead();
									if (canRead){
										Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 10c, selected file: " + chosenFile2 + " is possible to read");
									}
									boolean isHidden = chosenFile2.isHidden();
									if (isHidden){
										Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 10d, selected file: " + chosenFile2 + " is hidden");
									}
									boolean canExecute = chosenFile2.canExecute();
									if (canExecute){
										Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 10e, selected file: " + chosenFile2 + " can execute");
									}
									Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 10f, selected file: " + chosenFile2 + ", length: " + chosenFile2.length() + ", total space: " + chosenFile2.getTotalSpace() + ", usable space: " + chosenFile2.getUsableSpace());

									String path = chosenFile2.getPath();
									boolean endsWithKML = path.endsWith(".kml");
									if (endsWithKML){
										Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 10g, selected file: " + chosenFile2 + " has path: " + path + ", ending with .kml");
									}
									Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 11 kl 13.25");
									BufferedReader br = null;
									try{
										Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 11b 44");
										Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 11b 45");
										// Reads with the platform default charset, and each line
										// only goes to the debug log.
										FileInputStream in = new FileInputStream(chosenFile2);
										Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 11b 46");
										br = new BufferedReader(new InputStreamReader(in));
										Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 11b 47");
										String line;
										while ((line = br.readLine()) != null){
											Logger.logDebug("Utils", "i chooseKmlFileToImport(...) 11, line: " + line);
										}
									} catch (Exception ex){
										Logger.logError("Utils", "chooseKmlFileToImport(...), exception when trying to read file, " + ex.toString() + ", " + ex.getMessage());
									} finally {
										// Closing the reader also closes the FileInputStream
										// beneath it.
										try { if (br != null) br.close(); } catch (IOException ex) {}
									}
								}
							}
						};
						AlertDialog.Builder level2Builder = new AlertDialog.Builder(activity);
						level2Builder.setTitle("Choose your file");
						level2Builder.setItems(list2, level2DialogListener);
						level2Builder.show();
					}
				}
			});
			level1Builder.show();
		}
	}

	/** Metoden sjekker om bruker har tilgang til Internet. */
	public static boolean isNetworkAvailable(Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.
		getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when a manager exists and the active network is connected or connecting.
		boolean isNetworkAvailable = true;
		if (connectivityManager == null)
			isNetworkAvailable = false;
		else if (connectivityManager.getActiveNetworkInfo() == null)
			isNetworkAvailable = false;
		else if    (! connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting())
			isNetworkAvailable = false;
		return isNetworkAvailable;
	}

	/**
	 * Shares the screenshot that takeScreenShot saved, with a footer text. When the file does not
	 * exist, nothing is started.
	 */
	public static void shareMapScreenshot(Activity activity,Resources resources){
		Logger.logDebug("Utils", "i shareMapScreenshot(...) 1");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.IAmSharingTheFollowingMapWithYou));
		Logger.logDebug("Utils", "i shareMapScreenshot(...) 2");
		File file = new File(activity.getExternalCacheDir(), "screenshot.png");
		Logger.logDebug("Utils", "i shareMapScreenshot(...) 3");
		// The name must match the one takeScreenShot writes.
		if(file != null && file.exists())
		{
			// The text after the last dot, "png", is looked up in MimeTypeMap. The result replaces
			// the text/plain type set above.
			String type = file.getName().substring(file.getName().lastIndexOf(".") + 1);
			MimeTypeMap typeMap = MimeTypeMap.getSingleton();
			String mimeType = typeMap.getMimeTypeFromExtension( type );
			intent.setType(mimeType);
			Logger.logDebug("Utils", "i shareMapScreenshot(...) 4");
			Uri uri = Uri.fromFile(file); 
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			Logger.logDebug("Utils", "i shareMapScreenshot(...) 5");
			String message = new StringBuffer()
			.append("\n\n" + resources.getString(R.string.SentFromTheAndroidApp) + " ")
			.append(resources.getString(R.string.app_name) +"\n")
			.append(resources.getString(R.string.MoreInfoAboutTheAppCanBeFoundHere) + ":")
			.append(" https://play.google.com/store/apps/details?id=com.example.gpslocationsaver")
			.toString();

			intent.putExtra(Intent.EXTRA_TEXT, message );
			activity.startActivity(Intent.createChooser(intent, resources.getString(R.string.Share)));
			Intent.createChooser(intent, "");
			Logger.logDebug("Utils", "i shareMapScreenshot(...) 6");

		}
	}

	/**
	 * Two decimals in the default locale, so 1234 m gives "1.23", or "1,23" where a comma is the
	 * decimal separator.
	 */
	public static String formatKilometersFromMeters(int meters){
		float km = (float) meters/(float) 1000;
		return String.format("%.2f",km);   
	}

	/**
	 * Exports one track: KML files capped at 1200 points each, a plain-text listing file and a
	 * summary message. They are named with the date of the first point and then sent through
	 * sendKmlEmail.
	 */
	public static void sendTrackByEmail(Activity activity,TrackPoint position){
		Resources resources = MainActivity.resources;
		Logger.logDebug("Utils", "i sendTrackCoordinatesWithEmail(...) 1");
		StringBuffer coordinatesAsText = new StringBuffer();
		if (position != null){
			// The position's index is the parent id of the track whose points are exported.
			ArrayList<TrackPoint> filterdPositionsList = MainActivity.positionDatabase.selectPositionsByParent(position.getIndex() + "", false);
			Logger.logDebug("Utils", "i sendTrackCoordinatesWithEmail(...) fant " + filterdPositionsList.size() + " posisjoner for parent id " + position.getIndex());
			boolean isBetaUser = AppUtils.isBetaUser();
			TrackSummary trackSummary = MainActivity.positionDatabase.getTrackSummaryByParentId(position.getIndex());
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);
			Date firstDate;
			String title;
			// An empty track falls back to the position's own coordinates and timestamp, and its
			// date then names the files.
			if (filterdPositionsList.size() > 0){
				TrackPoint firstTrackPoint = filterdPositionsList.get(0);
				firstDate = new Date(Long.valueOf(firstTrackPoint.getTimestamp()));
				// Beyond 1200 points the main file gets the first 1200, part 2 the next up to
				// 1200, and part 3 the next up to 1200. 3000 points split as 1200, 1200 and 600,
				// and points past 3600 are not written.
				if (filterdPositionsList.size() > 1200){
					Logger.logDebug("Utils", "i sendTrackCoordinatesWithEmail(...) 2, found " + filterdPositionsList.size() + " positions. Cuts down to 1200 positions");
					ArrayList<TrackPoint> allPositionsList2 = new ArrayList<TrackPoint>(filterdPositionsList.subList(1200, filterdPositionsList.size()));
					filterdPositionsList = new ArrayList<TrackPoint>(filterdPositionsList.subList(0, 1200));
					Logger.logDebug("Utils", "i sendTrackCoordinatesWithEmail(...) 3a, allPositionsList.size(): " + filterdPositionsList.size() + ", allPositionsList2.size(): " + allPositionsList2.size());
					// A remainder under 1200 positions goes to the part-2 file. sendEmail
					// attaches that file only when it is over 100 bytes.
					if (allPositionsList2.size() < 1200){
						StringBuffer kmlText2 = new StringBuffer();
						kmlText2.append(toKml(allPositionsList2,true));
						String kmlFileName2 = kmlFileName(firstDate,"gps_coordinates_part2.kml");
						writeKmlFile(activity,kmlText2.toString(),kmlFileName2);
					} else{
						writeKmlFile(activity,toKml(new ArrayList<TrackPoint>(allPositionsList2.subList(0, 1200)),true),kmlFileName(firstDate,"gps_coordinates_part2.kml"));
						ArrayList<TrackPoint> allPositionsList3 = new ArrayList<TrackPoint>(allPositionsList2.subList(1200, Math.min(2400, allPositionsList2.size())));

						StringBuffer kmlText3 = new StringBuffer();
						kmlText3.append(toKml(allPositionsList3,true));
						String kmlFileName3 = kmlFileName(firstDate,"gps_coordinates_part3.kml");
						writeKmlFile(activity,kmlText3.toString(),kmlFileName3);
						Logger.logDebug("Utils", "i sendTrackCoordinatesWithEmail(...) 3b allPositionsList3.size(): " + allPositionsList3.size());
					}
				}
				// Summary-mode KML: a start placemark and one line through the points.
				StringBuffer kml = new StringBuffer();
				kml.append(toKml(filterdPositionsList,true));
				// The date prefix must come from the same firstDate that sendKmlEmail passes on,
				// or sendEmail will look for differently named files.
				String kmlFileName = kmlFileName(firstDate,"gps_coordinates.kml");
				writeKmlFile(activity,kml.toString(),kmlFileName);
				// The column header is written only for two or more points.
				if (filterdPositionsList.size() > 1){
					String timeDash = resources.getString(R.string.Time) + " - " + resources.getString(R.string.Longitude) +"," ;
					coordinatesAsText.append(timeDash);
					String latDash = resources.getString(R.string.Latitude) + " - " + resources.getString(R.string.Altitude)+": \n";
					coordinatesAsText.append(latDash);
				}
				int totalDistance = 0;
				// Each line holds date and time, "lat,long", altitude and any title, followed by a
				// blank line.
				for (int i = 0; i < filterdPositionsList.size();i++){
					TrackPoint trackPoint = filterdPositionsList.get(i);
					Date date = new Date(Long.valueOf(trackPoint.getTimestamp()));
					String line = dateFormat.format(date) + " - "  + trackPoint.getLatitude() + "," + trackPoint.getLongitude() + " - " + trackPoint.getAltitude();
					coordinatesAsText.append(line);
					if (trackPoint.getTitle() != null && trackPoint.getTitle().length() > 0)
						coordinatesAsText.append("(" + trackPoint.getTitle() + ")");
					// Beta users also get altitude, speed in km/h, accuracy and a running
					// distance. From the second point to the one before last, each line adds its
					// segment to the next point.
					if (isBetaUser == true ){
						coordinatesAsText.append(" (h:" + trackPoint.getAltitude() + ", s:" + kmhFromMetersPerSec(trackPoint.getSpeed()) + ", a: " + trackPoint.getAccuracy());
						if (i > 0 && i < filterdPositionsList.size()-1){
							trackPoint = filterdPositionsList.get(i);
							Location start = new Location("");
							start.setLatitude(Double.valueOf(trackPoint.getLatitude()));
							start.setLongitude(Double.valueOf(trackPoint.getLongitude()));
							Location end = new Location("");
							trackPoint = filterdPositionsList.get(i+1);
							end.setLatitude(Double.valueOf(trackPoint.getLatitude()));
							end.setLongitude(Double.valueOf(trackPoint.getLongitude()));
							int distance = Integer.valueOf((int) start.distanceTo(end));
							totalDistance = totalDistance + distance;
						}
						coordinatesAsText.append(", d:" + totalDistance + ")");
					}
					coordinatesAsText.append("\n\n");
				}
				// The first point's title goes into the subject, or "" when it is empty.
				title = filterdPositionsList.get(0).getTitle();
				if (title == null || title.length() <= 0)
					title = "";
			}else{
				// The position's own timestamp dates the files when the track is empty.
				firstDate = new Date(Long.valueOf(position.getTimestamp()));
				coordinatesAsText.append(dateFormat.format(firstDate) + " - "+ resources.getString(R.string.Lat) +"," + resources.getString(R.string.Long) +": " + position.getLatitude() +"," + position.getLongitude() + "(" + position.getTitle() + ") \n");
				title = "";
			}

			// Written through writeKmlFile as well, so it lands in both the internal files
			// directory and the external cache. sendEmail attaches it from the external cache.
			String plainTextfileName = kmlFileName(firstDate,"gps_coordinates_plain_text.txt");
			writeKmlFile(activity,coordinatesAsText.toString(),plainTextfileName);

			StringBuffer message = new StringBuffer();
			// The summary date comes from the position argument, not from the first track point.
			String trackFinishTime = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.MEDIUM).format(new Date(Long.valueOf(position.getTimestamp())));
			message.append(resources.getString(R.string.Summary) + ": \n");
			message.append(trackFinishTime + "\n");
			message.append(resources.getString(R.string.Name) + ": " + position.getTitle() + "\n");
			// The "Start" heading appears only when a stored summary exists. The coordinates below
			// are the position argument's either way.
			if (trackSummary != null){
				message.append("\n\n");
				message.append(resources.getString(R.string.Start) + ":\n");
			}
			message.append(resources.getString(R.string.Lat) + ": " + position.getLatitude()+ "\n");
			message.append(resources.getString(R.string.Long) + ": " + position.getLongitude() + "\n");
			message.append(resources.getString(R.string.Altitude) + ": " + position.getAltitude() 
					+ resources.getString(R.string.meter)
					+ " , ");
			// The altitude must be a whole-number string. Text such as "12.5" throws
			// NumberFormatException here, before anything is sent.
			message.append(metersToFeet(Integer.valueOf(position.getAltitude()))
					+ " " + resources.getString(R.string.Feet));
			Logger.logDebug("Utils", "i sendTrackCoordinatesWithEmail(...) 11");
			StringBuffer completeMessage = new StringBuffer();
			completeMessage.append(message.toString());
			completeMessage.append(AppUtils.buildEmailFooter(resources));
			// firstDate is passed on, so sendEmail rebuilds the same dated names for the main file
			// and the extra attachments.
			sendKmlEmail(resources.getString(R.string.SubjectOfEmail) + " - " +title,completeMessage.toString(),null,resources,activity,firstDate);
			Logger.logDebug("Utils", "i sendTrackCoordinatesWithEmail(...) 14");
		}
	}

	/**
	 * Asks for a new name for a position. OK renames it in the database, updates the title view
	 * and refreshes the positions list.
	 */
	public static void showRenamePositionDialog(final Activity activity,final TrackPoint position,final int parentId){
		Resources resources = MainActivity.resources;
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		EditText nameEditText = new EditText(activity);
		nameEditText.setPadding(30,10,10,10);
		nameEditText.setText(position.getTitle());
		// The fixed id lets the OK handler find this field through the dialog.
		nameEditText.setId(715510);
		alert.setView(nameEditText);
		alert.setPositiveButton(resources.getString(R.string.Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String name = ((EditText) ((AlertDialog) dialog).findViewById(715510)).getText().toString();
				// Renames first, so the refreshed list shows the new name.
				MainActivity.positionDatabase.renamePosition(position, name);
				Logger.logDebug("Utils", "i createDialogboxRenamePosition etter posisjon er renamed til: " + name);
				updateTrackTitle(activity, parentId, name);
				MainActivity.PositionsFragment.updatePositionsList(MainActivity.positionsList);
			}
		});
		alert.setNegativeButton(resources.getString(R.string.Cancel), null);
		alert.show();
	}

	/**
	 * Asks the question and, on Yes, deletes either the single position or every position of its
	 * track.
	 */
	public static void showDeleteDialog(Activity activity,final TrackPoint position,String question){
		Resources resources = MainActivity.resources;
		AlertDialog dialogBox = new AlertDialog.Builder(activity)
		.setMessage(question)
		.setPositiveButton(resources.getString(R.string.Yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// A list of one means the position stands alone and only it is deleted. Any other
				// size, including zero, goes to deletePositions.
				ArrayList<TrackPoint> tracksList = MainActivity.positionDatabase.selectPositionsByParent("" + position.getIndex(),true);
				Logger.logDebug("Utils", "i createDialogboxDeleteOne(...) fant " + tracksList.size() + " posisjoner for parent id " + position.getIndex());
				if (tracksList.size() == 1)
					MainActivity.positionDatabase.deletePosition(position);
				else
					MainActivity.positionDatabase.deletePositions(tracksList);
			}
		})
		.setNegativeButton(resources.getString(R.string.No), null).create();

		dialogBox.show();
	}


	/**
	 * Opens a chooser for a send-multiple intent with subject, text, an optional recipient and
	 * optional attachments. An error is shown as a toast when no app can handle it.
	 */
	public static void sendEmail(File kmlFile,String subject,String message,final String email,Resources resources,Activity activity,Date firstDate){
		Logger.logDebug("Utils", "i sendEmail(...) 1");

		// The intent is ACTION_SEND_MULTIPLE even when no file is attached.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		intent.setType("plain/text");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Attachments are added only when a main file is given, and that file is added even if it
		// does not exist. The extras are looked up in the external cache under names built from
		// firstDate.
		if (kmlFile != null){
			Logger.logDebug("Utils", "i sendEmail(...) 2, file != null");
			Uri mailUri = Uri.fromFile(kmlFile);
			uris.add(mailUri);

			String fileName2 = kmlFileName(firstDate,"gps_coordinates_part2.kml");
			File kmlFile2 = new File(activity.getExternalCacheDir(),fileName2);
			String fileName3 = kmlFileName(firstDate,"gps_coordinates_part3.kml");
			File kmlFile3 = new File(activity.getExternalCacheDir(),fileName3);
			String fileName = kmlFileName(firstDate,"gps_coordinates_plain_text.txt");
			File textFile = new File(activity.getExternalCacheDir(),fileName);

			// Parts 2 and 3 are attached only when over 100 bytes, and the text file whenever it
			// exists. Files left from an earlier export with the same prefix are attached too,
			// unless deleteEmailAttachments removed them.
			if (kmlFile2.exists() && kmlFile2.canRead() && kmlFile2.length() > 100){ 
				Uri mailUri2 = Uri.fromFile(kmlFile2);
				uris.add(mailUri2);
			}
			if (kmlFile3.exists() && kmlFile3.length() > 100){
				Uri mailUri3 = Uri.fromFile(kmlFile3);
				uris.add(mailUri3);
			}
			// The plain-text file is attached whatever its size.
			if (textFile.exists()){
				Uri textFileUri = Uri.fromFile(textFile);
				uris.add(textFileUri);
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		Logger.logDebug("Utils", "i sendEmail(...) 2");
		// A recipient is set only when one is given.
		if (email != null)
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message );
		Logger.logDebug("Utils", "i sendEmail(...) 3");
		// A missing handler gives the toast, and any other failure is only logged.
		try {
			activity.startActivity(Intent.createChooser(intent, resources.getString(R.string.SendEmail) ));
			Logger.logDebug("Utils", "i sendEmail(...) 4");
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, "There are no email clients installed." , Toast.LENGTH_SHORT).show();
		} catch (Exception ex){
			Logger.logError("Utils", "i sendEmail(...) 5, Exception: " + ex.toString() + " / " + ex.getMessage());
		}
		Logger.logDebug("Utils", "i sendEmail(...) 10, at the bottom");
	}

	/**
	 * Reads the private file only, where saveBooleanSetting writes it. An unset key gives false.
	 */
	public static boolean isBetaUser(){
		boolean isBetaUser = getBooleanSetting(MainActivity.activity, "isBetaUserId", true);
		return isBetaUser;
	}

	/**
	 * Saves on the first fix, or when the last save is older than the configured interval in
	 * seconds (default 2). Otherwise it saves when the distance moved is over 18 below speed 9,
	 * over 250 from 9 up to 22, or over 500 from 22. Each save resets lastFixTime, which starts the
	 * interval again.
	 */
	public static boolean shouldSavePosition(float distanceMoved,float speed){
		boolean shouldSavePosition = false;
		Resources resources = MainActivity.resources;
		// The update interval in seconds, which defaults to 2 through defaultSettingValue.
		int secondsDiffInPosUpdates = getIntPreference(MainActivity.activity,resources.getString(R.string.SECONDS_BETWEEN_GPS_UPDATE_DB_ID));
		GregorianCalendar oldestTime = new GregorianCalendar();
		// The cutoff is now minus the interval. A last save before it means the interval has
		// passed.
		oldestTime.add(GregorianCalendar.SECOND, -secondsDiffInPosUpdates);
		if (LocationState.lastFixTime == null){
			LocationState.lastFixTime = new GregorianCalendar();
			shouldSavePosition = true;  
		}else if (LocationState.lastFixTime.before(oldestTime)){
			LocationState.lastFixTime = new GregorianCalendar();
			shouldSavePosition = true;  
		} else if ((distanceMoved > 18 && speed < 9) || (distanceMoved > 250 && speed >= 9 && speed < 22) || (distanceMoved > 500 && speed >= 22)){
			shouldSavePosition = true; // lagre posisjon
			LocationState.lastFixTime = new GregorianCalendar();
		}
		return shouldSavePosition;

	}

	/**
	 * Multiplies by 3.6, keeps two decimals by truncation, then truncates to whole km/h. 2.9 m/s
	 * gives 10.44, then 1044, then 10.
	 */
	public static int kmhFromMetersPerSec(float metersPerSec){
		int kmhTimes100 = (int) (36.0F * metersPerSec / 10.0F * 100.0F);
		return (int) (kmhTimes100 / 100.0F);
	}


	/**Konverter fra tempoet tar i sekunder per meter, til tiden tar for 1 kilometer.*/ 
	public static String showPaceInKm(int meters,int seconds){
		// Decimal minutes per km: 5000 m in 1650 s is 330 s/km, printed "5.5", which means 5 min
		// 30 s. Zero metres gives "Infinity", or "NaN" when the seconds are zero too.
		double distanceInKilometers = (double) meters / (double) 1000;
		double secondsPerKilometer = (double) seconds / distanceInKilometers;
		double minutesPerKilometer = secondsPerKilometer / 60;
		Logger.logDebug("Utils", "i showPaceInKmAsTreadmillLayuot(...) opprinnelig pace: " + minutesPerKilometer);  
		return String.format("%.1f",minutesPerKilometer);
	}

	/**
	 * 1609.344 m in 480 s gives "8.0". Zero metres gives "Infinity", or "NaN" with zero seconds.
	 */
	public static String calculatePacePerMile(int meters,int seconds){
		double distanceInMile = meters / 1609.344;
		double secondsPerMile = (double) seconds / distanceInMile;
		double minutesPerMile = secondsPerMile / 60;
		return String.format("%.1f",minutesPerMile);
	}

	/**
	 * Returns "" for a null activity. Otherwise it reads the default store with the listed
	 * default, then the private file when that is empty.
	 */
	public static String getStringPreference(Activity activity, String key) {
		String value = "";
		// With no activity no store is read.
		if (activity != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			String defaultValue = defaultSettingValue(key, activity.getResources());
			value = preferences.getString(key, defaultValue);
			if (value == null || value.length() == 0){
				SharedPreferences sharedPreference =
						activity.getSharedPreferences("exampleGpsFile",Context.MODE_PRIVATE);
				value = sharedPreference.getString(key, "");
			}
		}
		return value;
	}

	/**
	 * Asks for a search text and opens FindSimilarTracksActivity with it. Empty text is passed on
	 * too.
	 */
	public static void showSearchTracksDialog(Resources resources, final Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		Logger.logDebug("Utils", "i createDialogboxSearchForTracks() 1");
		builder.setTitle(resources.getString(R.string.Search));
		final EditText searchEditText = new EditText(activity);
		builder.setView(searchEditText);
		builder.setNeutralButton(resources.getString(R.string.Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String searchText = searchEditText.getText().toString();
				Logger.logDebug("Utils", "i createDialogboxSearchForTracks() i onClick, text: " + searchText);
				// The receiving activity reads "actionType" and "searchText" from these extras.
				Intent intent = new Intent(activity, FindSimilarTracksActivity.class);
				intent.putExtra("actionType", "searchForTracks");
				intent.putExtra("searchText", searchText);
				activity.startActivity(intent);
			}
		});
		builder.setNegativeButton(resources.getString(R.string.Cancel), null);
		Logger.logDebug("Utils", "i createDialogboxSearchForTracks() 2");
		builder.show();
	}

	/**
	 * Float division, so 1234.5 gives "1.23" with two decimals in the default locale.
	 */
	public static String formatKilometers(float meters){
		float km = meters / 1000;
		return String.format("%.2f",km);   
	}

	/**
	 * 1852 m gives "1.00".
	 */
	public static String formatNauticalMiles(int meters){
		double nauticalMiles = meters / (double) 1852;
		return String.format("%.2f",nauticalMiles);
	}
	/**
	 * 1609 m is 0.9998 miles, printed "1.00".
	 */
	public static String formatMilesFromMeters(int meters){
		double miles = meters / 1609.344;
		return String.format("%.2f",miles);
	}
	
	/**
	 * Same as formatMilesFromMeters but takes a float.
	 */
	public static String formatMiles(float meters){
		double miles = meters / 1609.344;
		return String.format("%.2f",miles);
	}

	/**
	 * Offers to send the error report by email with the app version appended. Nothing is shown
	 * without an activity or MainActivity.resources.
	 */
	public static void showBugReportDialog(final Activity activity, final String errorReport){
		final Resources resources = MainActivity.resources;
		if (activity != null && resources != null){
			String message = resources.getString(R.string.HelpMake) + " " + resources.getString(R.string.app_name) + " "
					+ resources.getString(R.string.betterBySendingThisErrorReport);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			builder.setPositiveButton(resources.getString(R.string.SendEmail), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// A null file means no attachments, and a null date is not needed then.
					sendEmail(null, resources.getString(R.string.BugReport) + " - " + resources.getString(R.string.app_name),
							errorReport + "\n version:" + getVersionName(activity), "bugreport@developer.example", resources, activity, null);
				}
			});
			builder.setNegativeButton(resources.getString(R.string.Cancel), null);
			builder.show();
		}
	}

	/**
	 * The main file is the date-named copy in the external cache, which writeKmlFile put there.
	 */
	public static void sendKmlEmail(String subject,String message,String email,Resources resources,Activity activity,Date firstDate){
		String kmlFileName = kmlFileName(firstDate,"gps_coordinates.kml"); 
		sendEmail(new File(activity.getExternalCacheDir(), kmlFileName), subject, message, email, resources, activity, firstDate);
	}

	/**
	 * Beta users get true. Otherwise ads show only for a locale outside Norway, with no stored
	 * account name, and a current date inside the fixed windows.
	 */
	public static boolean showsAds(Activity activity){
		Date today = new Date();
		GregorianCalendar limitStartDate1 = new GregorianCalendar();
		limitStartDate1.set(2016, Calendar.JANUARY, 1);
		GregorianCalendar limitEndDate1 = new GregorianCalendar();
		limitEndDate1.set(2016, Calendar.JANUARY, 7);
		GregorianCalendar limitStartDate2 = new GregorianCalendar();
		limitStartDate2.set(2018, Calendar.JUNE, 1);

		Locale locale = Locale.getDefault();
		Logger.logDebug("Utils", "in showsAds(...), locale.getCountry: " + locale.getCountry() + ", limitStartDate1: " + limitStartDate1.toString());
		// Norway is matched by either the display country name or the country code.
		boolean isNorway = "Norway".equals(locale.getDisplayCountry()) || "NO".equals(locale.getCountry());
		// Returns before the other checks, so beta users see ads whatever their locale or account.
		if (isBetaUser())
			return true;
		// && binds tighter than ||, so this is (after the first start and before the first end) or
		// after the second start. The calendars keep the current time of day.
		return ! isNorway && ! hasGoogleAccount()
				&& (today.after(limitStartDate1.getTime())
						&&
						today.before(limitEndDate1.getTime()) ||
						today.after(limitStartDate2.getTime()));
	}

	/**
	 * Posts or replaces the recording notification, with distance and duration when both are
	 * known. Tapping it reopens MainActivity.
	 */
	public static void showRecordingNotification(Activity activity,long totalMeters,long totalSeconds,String messageIfIsBetaUser) {
		if (activity != null){
			Resources resources = activity.getResources();

			if (resources != null){
				String trackTitle = "";
				// The distance and time suffix appears only when both are positive.
				if (totalMeters > 0 && totalSeconds > 0){
					boolean metric = AppUtils.usesMetricDistance(MainActivity.activity);
					boolean imperial = AppUtils.usesImperialDistance(MainActivity.activity);
					// Plain metres remain when the unit is neither metric nor imperial, such as
					// nautical miles. Metric turns 5230 m into "5.23" plus the km label.
					String distanceString = totalMeters + " " + resources.getString(R.string.meter);
					Locale current = Locale.getDefault();
					String timeRecorded = AppUtils.formatDurationWords((int) totalSeconds, false);
					if (metric)
						distanceString = String.format(current,"%.2f",(double) totalMeters/(double) 1000) + " " +  resources.getString(R.string.Km);
					else if (imperial){
						distanceString = String.format(current,"%.2f",totalMeters / 1609.344) + " " +  resources.getString(R.string.Miles);
					} 

					trackTitle = ", " + distanceString + " " + resources.getString(R.string.inEnglish) + " "  + timeRecorded;
				}
				String text = resources.getString(R.string.Recording) + trackTitle;
				boolean isBeta = AppUtils.isBetaUser();
				if (isBeta)
					text = text + ", " + messageIfIsBetaUser;

				NotificationCompat.Builder builder = new NotificationCompat.Builder(activity)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(resources.getString(R.string.app_name))
				.setContentText(text);
				// CLEAR_TOP with SINGLE_TOP brings back the running MainActivity instead of
				// stacking a new one.
				Intent resultIntent = new Intent(MainActivity.activity, MainActivity.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				TaskStackBuilder stackBuilder = TaskStackBuilder.from(activity);
				stackBuilder.addParentStack(MainActivity.class);
				stackBuilder.addNextIntent(resultIntent);
				// FLAG_ONE_SHOT makes the pending intent usable once, and FLAG_UPDATE_CURRENT
				// refreshes the extras of an existing one.
				PendingIntent resultPendingIntent =
						PendingIntent.getActivity(activity, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

				builder.setContentIntent(resultPendingIntent);
				NotificationManager notificationManager = (NotificationManager)
						activity.getSystemService(Context.NOTIFICATION_SERVICE);

				// The fixed id means each call replaces the same notification. stopTracking
				// cancels it by the same id.
				notificationManager.notify(3005, builder.getNotification());
			}
		}
	}
	/**
	 * A null list means the id must be positive so that positions are loaded.
	 */
	public static TrackSummary loadTrackSummary(int selectedParentId){
		return generateTrackSummary(selectedParentId,null);
	}

	/**
	 * Ends the active track: resets the button and the tracking flag, stores a final point when
	 * the last fix passes the checks, hides the tracking views, and stores a fresh summary and
	 * cancels the notification.
	 */
	public static void stopTracking(int parentId) {
		Activity activity = MainActivity.activity;
		// The last known fix is kept in LocationState.startLocation.
		Location currentLocation = LocationState.startLocation;

		TextView textview_trackingNowInfo = (TextView) activity.findViewById(R.id.saveFragment_textview_directionAltitude_id);
		TextView trackingTotalMeters_TextView = (TextView) activity.findViewById(R.id.saveFragment_textview_trackingTotalMeters_id);
		TextView trackingTotalTimeTextView = (TextView) activity.findViewById(R.id.saveFragment_textview_trackingTotalTime_id);
		TextView trackingExtraInfoTextView = (TextView) activity.findViewById(R.id.saveFragment_textview_tracking_extraInfo_id);
		Button trackButton =(Button)activity.findViewById(R.id.buttonTrack_id);
		trackButton.setText(MainActivity.resources.getString(R.string.StartTracking));
		// The flag is stored as the string "false" in the default store.
		AppUtils.savePreferenceString(activity, "trackingNowDbId", "false");

		ArrayList<TrackPoint> tracksAscOrderList = MainActivity.positionDatabase.selectPositionsByParent(String.valueOf(parentId),false);
		Logger.logDebug("Utils", "i insertPositionAndStopTracking(...) 5b, parentId:" + parentId);
		if (tracksAscOrderList != null)
			Logger.logDebug("Utils", "i insertPositionAndStopTracking(...) 5c, parentId:" + parentId + ", tracksAscOrderList.size:" + tracksAscOrderList.size());
		GregorianCalendar currentTime = new GregorianCalendar();
		if (currentLocation != null){
			// The plausibility check measures from the last listed point, with the track's maximum
			// speed and the current time.
			boolean isWithinExpectedMovement = AppUtils.isWithinExpectedMovement(tracksAscOrderList,LocationState.maxSpeed,currentTime,currentLocation);

			Logger.logDebug("Utils", "i insertPositionAndStopTracking(...) 6");
			// An unset threshold reads as -1, which no accuracy is below, so no stop point is
			// stored.
			int lowestAcceptableAccuracy = getIntPreference(activity, MainActivity.resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID));
			// A stop point is stored only when the fix is accurate enough, plausible, moving
			// faster than 1 and below 10000 in altitude.
			if (currentLocation != null && currentLocation.getAccuracy() < lowestAcceptableAccuracy
					&& isWithinExpectedMovement && currentLocation.getSpeed() > 1
					&& currentLocation.getAltitude() < 10000
					){
				boolean isClosingTrack = true;
				boolean isBetaUser = AppUtils.isBetaUser();
				MainActivity.positionDatabase.insertPosition("track stop",currentLocation, false, isClosingTrack, parentId,isBetaUser);
			}
		}
		Logger.logDebug("Utils", "i insertPositionAndStopTracking(...) 7");
		textview_trackingNowInfo.setVisibility(View.VISIBLE);
		trackingTotalMeters_TextView.setVisibility(View.GONE);
		trackingTotalTimeTextView.setVisibility(View.GONE);
		trackingExtraInfoTextView.setVisibility(View.GONE);
		MainActivity.PositionsFragment.updatePositionsList(null);
		Logger.logDebug("Utils", "i insertPositionAndStopTracking(...) 8");
		// The summary is built after any stop point is inserted, so it includes that point.
		TrackSummary trackSummary = AppUtils.loadTrackSummary(parentId);
		if (trackSummary != null){
			Logger.logDebug("Utils", "i insertPositionAndStopTracking(...) 9");
			MainActivity.positionDatabase.insertTrackSummary(trackSummary);
			Logger.logDebug("Utils", "i insertPositionAndStopTracking(...) 10");
		}
		// Cancels the notification that showRecordingNotification posts under the same id.
		if (MainActivity.notificationManager != null)
			MainActivity.notificationManager.cancel(3005);
	}

	/**
	 * Starts from 0, so all-negative altitudes give 0. On the first unparsable altitude, the
	 * highest value found so far is returned. For example, 10, 35 and 20 give 35.
	 */
	public static int findHighestAltitude(ArrayList<TrackPoint> tracksList){
		int maxHeight = 0;
		if (tracksList != null && tracksList.size() >0){
			int index = 0;
			try {
				for (index = 0; index < tracksList.size();index++ ) {
					TrackPoint trackPoint = tracksList.get(index);
					int currHeight = Integer.valueOf(trackPoint.getAltitude());
					if (currHeight > maxHeight){
						maxHeight = currHeight;
					}
				}	
			} catch (NumberFormatException ex){
				Logger.logError("Utils", "findHighestAltitudeForTrack(...) NumberFormatException for: " + 
						tracksList.get(index).getAltitude() + ", e:" + ex.getMessage() + "/" + ex.toString());
			}
		}
		return maxHeight;
	}

	/**
	 * Starts from the first altitude, so 120, 95 and 110 give 95. If the first is unparsable the
	 * result is 0, and a later failure keeps the lowest value found so far.
	 */
	public static int findLowestAltitude(ArrayList<TrackPoint> tracksList){
		int minHeight = 0;
		if (tracksList != null && tracksList.size() >0){
			try {
				// The first entry seeds the minimum, so negative altitudes are kept.
				minHeight = Integer.valueOf(tracksList.get(0).getAltitude());
				for (int i = 0; i < tracksList.size(); i++) {
					int altTemp = Integer.valueOf(tracksList.get(i).getAltitude());
					if (altTemp < minHeight){
						minHeight = altTemp;
					}

				}	
			}catch (NumberFormatException ex){
				Logger.logError("Utils", "findLowestAltitudeForTrack(...) NumberFormatException for: " + 
						tracksList.get(0).getAltitude() + ", e:" + ex.getMessage() + "/" + ex.toString());
			}
		}

		return minHeight;
	}
	/**
	 * Uses the given list as it is, and the summary's id is 0.
	 */
	public static TrackSummary summarizeTrack(ArrayList<TrackPoint> tracksList){
		return generateTrackSummary(0, tracksList);
	}

	/**
	 * Adds the metres of every summary into a long. Null or empty input gives 0.
	 */
	public static long sumDistance(ArrayList<TrackSummary> tracks){
		long totalDistance = 0;
		if (tracks != null && tracks.size() > 0){
			for (int i = 0; i < tracks.size();i++){
				TrackSummary track = tracks.get(i);
				totalDistance = totalDistance + track.getMeters();

			}
		}
		return totalDistance;
	}

	/**
	 * Returns the package's version name cut at the first space, or "" when the package is not
	 * found.
	 */
	public static String getVersionName(Activity activity){
		String versionName = "";
		try {
			ComponentName componentName = new ComponentName(activity.getApplicationContext(), MainActivity.class);
			versionName = activity.getApplicationContext().getPackageManager().getPackageInfo(componentName.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			Logger.logError("Utils", "NameNotFoundException: " + ex.getMessage());
		}
		// Everything from the first space on is dropped. A space at the very start, index 0,
		// leaves the name unchanged.
		if (versionName.length() > 0){
			int index = versionName.indexOf(" ");
			if (index > 0)
				versionName = versionName.substring(0, index);
		}
		return versionName;
	}

	/**
	 * Writes to the private file. getFloatSetting reads it when the default store has no parsable
	 * float for the key.
	 */
	public static void savePreferenceFloat(Activity activity,String key, float value){
		SharedPreferences settings = activity.getSharedPreferences("exampleGpsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (key != null)
			editor.putFloat(key, value);

		editor.commit();
	}

	/**
	 * Readable through getBooleanSetting with privateFileOnly true. A plain getBooleanPreference
	 * returns the default-store value or its default instead.
	 */
	public static void saveBooleanSetting(Activity activity,String key, boolean value){
		// A null activity writes nothing.
		if (activity != null){
			SharedPreferences settings = activity.getSharedPreferences("exampleGpsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			if (key != null)
				editor.putBoolean(key, value);

			editor.commit();
		}
	}

	/**
	 * Sums straight-line segments between consecutive points, ignoring altitude. Fewer than two
	 * points give 0, and a null list throws NullPointerException.
	 */
	public static int totalDistance(ArrayList<TrackPoint> tracksList){
		int totalDistance = 0;
		for (int i = 0; i < tracksList.size() - 1; i++) { 
			TrackPoint trackPoint = tracksList.get(i);
			Location start = new Location("");
			start.setLatitude(Double.valueOf(trackPoint.getLatitude()));
			start.setLongitude(Double.valueOf(trackPoint.getLongitude()));
			Location end = new Location("");
			trackPoint = tracksList.get(i+1);
			end.setLatitude(Double.valueOf(trackPoint.getLatitude()));
			end.setLongitude(Double.valueOf(trackPoint.getLongitude()));
			// Each segment is truncated before adding, so 99.7 m and 50.9 m give 149, not 150.
			int distance = Integer.valueOf((int) start.distanceTo(end));
			totalDistance = totalDistance + distance;
		}	
		return totalDistance;
	}

	/** Sletter epostvedleggene fra cache-katalogen. */
	public static void deleteEmailAttachments(Activity activity){
		// Lists the external cache and deletes the attachment files that the export methods write.
		Logger.logDebug("Utils", "deleteEmailAttachments() 1");
		for (File file : activity.getExternalCacheDir().listFiles()) {
			// contains matches the date-prefixed names as well, such as a dated
			// "gps_coordinates.kml", along with the undated ones.
			if (file.getName().contains("gps_coordinates.kml") || file.getName().contains("gps_coordinates_part2.kml")
					|| file.getName().contains("gps_coordinates_part3.kml")
					|| file.getName().contains("gps_coordinates_plain_text.txt")) {
				Logger.logDebug("Utils", "deleteEmailAttachments() 2, deleting " + file.getName());
				file.delete();
			}
		}
	}

}
