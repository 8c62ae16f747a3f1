/*
 * Builds the statistics screen once, in onCreate. It counts all tracks and positions, then walks
 * five time windows: this week, the three weeks before, and the last thirty days. For each window
 * it fills a pair of text views, one with the track count and total distance, the other with a
 * per-type breakdown. Each window is a day range counted back from today and passed to
 * getTrackSummariesLastDays as (newOffset, toOffset). A stage counter drives a switch that picks
 * the views, label and offsets, and the shared block after the switch runs the query and formats
 * the text.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticsActivity extends Activity {
	
	final String tag = "StatisticsActivity";
	Resources resources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		
		resources = getResources();
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If API 11+, then show the up button in the action bar as a done/home button
            final ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }  
        
        // Total number of routes and positions
        int trackCount = MainActivity.positionDatabase.countTrackSummaries();
        int count = MainActivity.positionDatabase.countPositions();
        
		// Loop state carried across stages: stage picks the window, newOffset and toOffset are its
		// bounds in days back, and the views and label move from the switch to the query block.
		boolean DateNotFound = true;  
		int stage = 1;
        int newOffset = 0;
        int toOffset = 0;
        TextView week_text = null;
        String week_text_info = "";
        TextView count_text = null;
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);  
        Calendar c = Calendar.getInstance();
        String startDateStringFormatted = null;
        String endDateStringFormatted = null;

        // Stages 1 to 5 fill windows, and stage 6 reaches default and clears DateNotFound, so the
        // stage < 8 test never decides when the loop ends.
        while (DateNotFound && stage < 8) {
            	switch (stage) {
            	case 1:
            		// Denne uka
            		 week_text_info = resources.getString(R.string.NumberOfRoutesRecordedThisWeek);
             		 count_text = (TextView)findViewById(R.id.textview10_statistics);  
             		 week_text = (TextView)findViewById(R.id.textview11_statistics);  

             		 // Stage 1 still uses the Calendar created before the loop, so its end date is
             		 // now; later stages create a fresh Calendar before shifting.
             		 endDateStringFormatted = df.format(c.getTime()); 
             		 // Number of days back to the last Monday
                     int daysBack = AppUtils.daysUntilWeekday(Calendar.MONDAY, 0);
                     toOffset = daysBack;
                     c.add(Calendar.DAY_OF_YEAR, -daysBack);

      		 		 startDateStringFormatted = df.format(c.getTime());  
      		 		 week_text_info = week_text_info + " (" + startDateStringFormatted + " - " + endDateStringFormatted + ")";
             		 newOffset = 0;
					break;
				case 2:
            		// Forrige uke
					week_text_info = resources.getString(R.string.NumberOfRoutesRecordedLastWeek);
					count_text = (TextView)findViewById(R.id.textview12_statistics);  
         		 week_text = (TextView)findViewById(R.id.textview13_statistics);  

         		 // Number of days back to the last Sunday (weekday 1)
                 daysBack = AppUtils.daysUntilWeekday(Calendar.SUNDAY, 1);

                 // The window (daysBack, daysBack+6) is seven days ending daysBack days ago. For
                 // example, daysBack 2 covers 2 to 8 days back, with the end date two days ago and
                 // the start date six days before that.
                 newOffset = daysBack;
         		 toOffset = newOffset+6;
         		 c = Calendar.getInstance();
                 c.add(Calendar.DAY_OF_YEAR, -newOffset);
                 // Format the sunday last week
         		 endDateStringFormatted = df.format(c.getTime()); 
                 c.add(Calendar.DAY_OF_YEAR, -6);

  		 		 startDateStringFormatted = df.format(c.getTime());  
  		 		 week_text_info = week_text_info + " (" + startDateStringFormatted + " - " + endDateStringFormatted + ")";
					break;
				case 3:
					// For 2 uker siden
					week_text_info = resources.getString(R.string.NumberOfRoutes) + " 2 " + resources.getString(R.string.weeksAgo);
					count_text = (TextView)findViewById(R.id.textview14_statistics);  
         		 	week_text = (TextView)findViewById(R.id.textview15_statistics);  

         		 	// Number of days back to the Sunday a week before the last one
                 	daysBack = AppUtils.daysUntilWeekday(Calendar.SUNDAY, 1) + 7;

                 	newOffset = daysBack;
                 	toOffset = newOffset+6;
                 	c = Calendar.getInstance();
                 	c.add(Calendar.DAY_OF_YEAR, -newOffset);
         		 	endDateStringFormatted = df.format(c.getTime()); 
                 	c.add(Calendar.DAY_OF_YEAR, -6);

  		 			startDateStringFormatted = df.format(c.getTime());  
  		 			week_text_info = week_text_info + " (" + startDateStringFormatted + " - " + endDateStringFormatted + ")";
					break;
				case 4:
					// For 3 uker siden
					week_text_info = resources.getString(R.string.NumberOfRoutes) + " 3 " + resources.getString(R.string.weeksAgo);
					count_text = (TextView)findViewById(R.id.textview16_statistics);  
         		 	week_text = (TextView)findViewById(R.id.textview17_statistics);  

         		 	// Number of days back to the Sunday two weeks before the last one
                 	daysBack = AppUtils.daysUntilWeekday(Calendar.SUNDAY, 1) + 14;

                 	newOffset = daysBack;
                 	toOffset = newOffset+6;
                 	c = Calendar.getInstance();
                 	c.add(Calendar.DAY_OF_YEAR, -newOffset);
         		 	endDateStringFormatted = df.format(c.getTime()); 
                 	c.add(Calendar.DAY_OF_YEAR, -6);

  		 			startDateStringFormatted = df.format(c.getTime());  
  		 			week_text_info = week_text_info + " (" + startDateStringFormatted + " - " + endDateStringFormatted + ")";
					break;
				case 5:
					// 30 dager siden
					week_text_info = resources.getString(R.string.NumberOfRoutesRecordedLastMonth);
					count_text = (TextView)findViewById(R.id.textview18_statistics);  
         		 	week_text = (TextView)findViewById(R.id.textview19_statistics);  
         		 	// The 30-day window gets no dates in its label, so the Calendar is not touched
         		 	// here.
         		 	newOffset = 0;
                 	toOffset = newOffset+30;		// 30 days back
					break;
				// When this runs, count_text and week_text still hold stage 5's views. The block
				// below therefore runs once more with the 30-day offsets and writes the same text
				// again before the loop ends.
				default: 
					DateNotFound = false;  // Ends the loop
				}
				
				if ( (count_text != null) && (week_text != null) ) {
					ArrayList<TrackSummary> trackSet = MainActivity.positionDatabase.getTrackSummariesLastDays(newOffset, toOffset);
					
					// The window's track count and summed distance go on the first view of the
					// pair.
					long totalDistance = AppUtils.sumDistance(trackSet);   
	        		count_text.setText(week_text_info + ": " + trackSet.size() + " (" + AppUtils.formatKilometers(totalDistance) + " " + resources.getString(R.string.Km) + ")");
 		 			
 		 			// Group the tracks by their type names
		 			Map<String, ArrayList<TrackSummary>> typeMap = new HashMap<String, ArrayList<TrackSummary>>();
		 			String[][] activityEntries;
					String trackTypeNameString = "";
		 			// activityEntries is only checked for null. When it is null nothing is
		 			// grouped, and the second view is set to an empty string.
		 			activityEntries = AppUtils.activityTypes(resources);
		 			for (int i = 0; i < trackSet.size(); i++) {
		 				TrackSummary ts = trackSet.get(i);
		 				trackTypeNameString = ts.getTypeName();
		 				if (activityEntries != null) {
		 					if (typeMap.containsKey(trackTypeNameString)) {
		 						ArrayList<TrackSummary> tmpProcessList = typeMap.get(trackTypeNameString);
		 						tmpProcessList.add(trackSet.get(i));
		 		 				typeMap.put(trackTypeNameString, tmpProcessList);		 						
		 					} else {
		 						ArrayList<TrackSummary> tmpSubTrackSet = new ArrayList<TrackSummary>();
		 						tmpSubTrackSet.add(trackSet.get(i));  
		 		 				typeMap.put(trackTypeNameString, tmpSubTrackSet);		 						
		 					}
		 				}
		 			}
		 			String textToDisplayInList = "";
		 			 
		 			// Each type is written as "name: count (distance Km)", with entries joined by
		 			// ", ". HashMap order means types can appear in any order, and an empty window
		 			// yields an empty string.
		 			Iterator<String> keys = typeMap.keySet().iterator();
		 			while (keys.hasNext()) {
		 			    String key = keys.next();
		 			    
		 			    // get(0) always exists because a list is created only when a track is
		 			    // added to it, and its type name equals the key.
		 			    String tmpTextToDisplayInList = typeMap.get(key).get(0).getTypeName() + ": " + typeMap.get(key).size()  
		 			    		+ " (" + AppUtils.formatKilometers(AppUtils.sumDistance(typeMap.get(key))) + " " + resources.getString(R.string.Km) + ")";
		 			    textToDisplayInList += tmpTextToDisplayInList;
		 				if (keys.hasNext()) {
		 					textToDisplayInList += ", ";
		 				}
		 			}	

					week_text.setText(textToDisplayInList);

				}  
            stage++;
        }

        TextView totalTrackCount_textview = (TextView)findViewById(R.id.textview50_statistics);  
        TextView totalPositionCount_textview = (TextView)findViewById(R.id.textview51_statistics);        
        
        // Each total is written only if its view is found in the layout.
        if (totalTrackCount_textview != null) { 
        	totalTrackCount_textview.setText(resources.getString(R.string.TotalNumberOfRoutes) + ":" + String.valueOf(trackCount));
        }
        if (totalPositionCount_textview != null) {
        	totalPositionCount_textview.setText(resources.getString(R.string.TotalNumberOfPositions) + " (" + resources.getString(R.string.includingPositionsUsedToDrawARoute) + "): " + String.valueOf(count));
        }
        
        if (MainActivity.tracker != null) {
        	MainActivity.tracker.set("&cd", "/StatisticsActivity");
	        MainActivity.tracker.send(MapBuilder.createAppView().build());
        }

	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		Logger.logDebug(tag, "i onOptionsItemSelected() 1");
        // handle the menu actions  
        switch (item.getItemId()) {
            // The up button enabled in onCreate simply closes this screen.
            case android.R.id.home:
            	finish();
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
