/*
 * Shows the details of one stored track, picked by the "trackParentId" extra: its distance, time,
 * pace, speed, altitude, calories, point count and date, plus its path on an osmdroid map, all
 * read through MainActivity.positionDatabase. onCreate stores the activity and its Resources in
 * static fields and parses the id into the static parentId, then calls setTextViews. Dialog
 * listeners call setTextViews again later to refresh the page. An action-bar dropdown and a click
 * handler keyed on view ids lead to maps, email, sharing, rename, activity type, delete, charts,
 * similar-track search, merging and track-refining dialogs. The static fields must be set before
 * setTextViews or any dialog runs, and onDestroy clears them.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.analytics.tracking.android.MapBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.views.MapView;

public class TrackInfoActivity extends Activity implements
		ActionBar.OnNavigationListener {
	
	/**
	 * Class-wide reference to the most recently created instance. Dialog listeners and helpers use
	 * it to find views. It is set in onCreate and set to null in onDestroy.
	 */
	private static Activity activity;

	/**
	 * Class-wide Resources used to build labels and dialog texts. It follows the same
	 * set-in-onCreate, clear-in-onDestroy lifetime as activity.
	 */
	private static Resources resources;
	/**
	 * Assigned only on Honeycomb or later and stays null below that. onNavigationItemSelected
	 * relies on it, and it is only called back once list navigation has been set up here.
	 */
	private ActionBar actionBar;

	/**
	 * Track id parsed from the "trackParentId" extra. Being static, it keeps the value from an
	 * earlier instance when the intent carries no extras. Handlers that pass it where an int is
	 * expected unbox it, so they need it set.
	 */
	private static Integer parentId = null;
	
	final String logTag = "TrackInfoActivity";
	
	/**
	 * Ad view found in onCreate. onResume and onDestroy also use it, whether or not an ad was
	 * requested.
	 */
	private PublisherAdView adView;

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDebug(logTag, "i onCreate(...) 1");
		super.onCreate(savedInstanceState);
		Logger.logDebug(logTag, "i onCreate(...) 2");
		setContentView(R.layout.activity_track_info);
		
		// These must be set before setTextViews and any dialog, which read them through the
		// static fields.
		resources = getResources();
		activity = this;
		// The dropdown navigation exists only from Honeycomb on. Older versions get no action-bar
		// menu, and actionBar stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int selectedIndex;
			actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

			// Set up the action bar to show a dropdown list.

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			
			// The order of these titles is the contract with onNavigationItemSelected: position 0
			// is Info, 1 map, 2 map with markers, 3 email, 4 share, 5 rename, 6 activity type and
			// 7 delete. Reordering one side requires reordering the other.
			String[] actionTitles = new String[] {
					resources.getString(R.string.Info),
					resources.getString(R.string.ShowInMap),
					resources.getString(R.string.ShowInMap) + " "
							+ resources.getString(R.string.withMarkers),
					resources.getString(R.string.SendInEmail),
					resources
							.getString(R.string.ShareOnFacebookTwitterGooglePlus),
					resources.getString(R.string.Rename),
					resources.getString(R.string.SetTypeOfActivity),
					resources.getString(R.string.Delete) };

			ArrayAdapter spinnderAdapter = new ArrayAdapter(actionBar.getThemedContext(),
					android.R.layout.simple_spinner_dropdown_item,
					actionTitles);

			// The index is read before the callbacks are installed and selected again right after.
			// This keeps the dropdown on the entry it already showed.
			selectedIndex = actionBar.getSelectedNavigationIndex();
			Logger.logDebug(logTag, "i onCreate(...), action bar selectedIndex:"
					+ selectedIndex);
			actionBar.setListNavigationCallbacks(spinnderAdapter, this);
			actionBar.setSelectedNavigationItem(selectedIndex);
		}

		// With no extras at all, parentId keeps its previous static value, which is null on first
		// use.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String parentIdString = extras.getString("trackParentId");
			Logger.logDebug(logTag, "i onCreate(...), parentIdString:"
					+ parentIdString);
			// Integer.valueOf throws NumberFormatException when the extra is missing (null) or not
			// a whole number, so onCreate cannot continue without a numeric id string.
			parentId = Integer.valueOf(parentIdString);
		}
		// Must run after activity, resources and parentId are set, because setTextViews reads all
		// three.
		setTextViews();
		
		// Sets the screen name parameter "&cd" on the tracker and sends an app view hit. The
		// tracker is optional, so it is skipped when null.
		if (MainActivity.tracker != null) {
			MainActivity.tracker.set("&cd", "/TrackInfoActivity");
			MainActivity.tracker.send(MapBuilder.createAppView().build());
		}
		
		// The ad view is always looked up so onResume and onDestroy can reach it; a request is
		// loaded only when showsAds allows.
		adView = (PublisherAdView)this.findViewById(R.id.ad_view);
		if(AppUtils.showsAds(this)){
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
	
	/**
	 * Shows a single-choice list of the first six activity types from AppUtils.activityTypes.
	 * Column 1 of each row is the shown text and column 0 is the value stored. Picking one stores
	 * that value for the track, reloads the summary and refreshes the activity label and the
	 * calories line. The types array needs at least six rows, or building the choices throws.
	 */
	public void showActivityTypeDialog(final int parentId,
			final TrackSummary trackSummary) {
		Logger.logDebug(logTag, "createDialogboxSetActivityType(...), 1");

		final String[][] activityTypes = AppUtils.activityTypes(resources);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final CharSequence[] choices = {activityTypes[0][1],
				activityTypes[1][1], activityTypes[2][1], activityTypes[3][1],
				activityTypes[4][1], activityTypes[5][1] };

		builder.setTitle(resources.getString(R.string.SetTypeOfActivity));

		// A checked index of -1 means no entry is preselected.
		builder.setSingleChoiceItems(choices, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						String name = "";
						String category = "";

						// All six indexes take the same path. Any other index skips the update but
						// still runs the refresh below.
						switch (item) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							Logger.logDebug(logTag,
									"createDialogboxSetActivityType(...), 2, switch, item: "
											+ item);

							name = activityTypes[item][0];
							// The stored name also serves as the event category and label.
							category = name;
							MainActivity.positionDatabase.updateTrackSummaryActivity(
									parentId, trackSummary, name);
							if (MainActivity.tracker != null) {
								MainActivity.tracker
										.send(MapBuilder.createEvent("Set type of activity in TrackInfo-menu",
												category, name, null)
												.set("&sc", "start").build());
							}
							break;
						}// end switch
						// Refresh the page:

						TrackSummary trackSummary2 = MainActivity.positionDatabase
								.getTrackSummaryByParentId(parentId);
						if (trackSummary2 != null) {
							name = trackSummary2.getTypeName();
						} else {
							name = "";
						}

						String textToShow = "";
						textToShow = TrackInfoActivity.resources
								.getString(R.string.Activity) + ": ";
						textToShow += name;
						TextView activityTypeTextView = (TextView) TrackInfoActivity.activity
								.findViewById(R.id.activityType_textView_trackInfo);
						activityTypeTextView.setText(textToShow);
						// Recomputes calories for the new type. This uses the reloaded summary,
						// not the one passed in.
						showCalories(name, trackSummary2);
					}
				});

		// A button with a null listener just closes the dialog. The type is stored as soon as an
		// item is tapped, not on OK.
		builder.setPositiveButton(resources.getString(R.string.Ok), null);

		builder.show();
	}// end method
	
	/**
	 * Lists candidate tracks, one line each, as short date and time, meters followed by the meters
	 * resource text, and the formatted duration. Tapping a line sends an analytics event and logs
	 * that track's meters and duration.
	 */
	public void showMergeTracksDialog(final int parentId,
			TrackSummary myTrackSummary, final ArrayList<TrackSummary> tracksList) {
		Logger.logDebug(logTag, "createDialogboxMergeTracks(...), 1, parentId: "+parentId+", tracksList: "+tracksList.size());

		// Convert tracksList to string representable tracks:

		ArrayList<String> trackList_text = new ArrayList<String>();
		DateFormat df = DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT);
		String dateText = "";
		String durationText = "";
		for (int i = 0; i < tracksList.size(); i++) {
			// Timestamps are stored as strings of epoch milliseconds, so they are parsed with
			// Long.valueOf before building a Date. A non-numeric string throws
			// NumberFormatException.
			dateText = df.format(new Date(
					(Long.valueOf(tracksList.get(i).getTimestamp()))));
			durationText = AppUtils.formatDuration(tracksList.get(i)
					.getTotalTime());
			trackList_text.add(dateText + ", "
					+ tracksList.get(i).getMeters() + " "
					+ resources.getString(R.string.meters) + ", "
					+ durationText);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// The list built above is never null. When it is empty, the dialog shows only the OK
		// button, with no title and no items.
		if(trackList_text != null && trackList_text.size()>0){
			CharSequence[] tracksChar = new CharSequence[trackList_text.size()];
			for (int i = 0; i < trackList_text.size(); i++) {
				tracksChar[i] = trackList_text.get(i);
			}// end for

			builder.setTitle(resources.getString(R.string.SetTypeOfActivity));
		
			builder.setSingleChoiceItems(tracksChar, -1,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							Logger.logDebug(logTag,
									"createDialogboxMergeTracks(...), 2, switch, item: "
											+ item);

							// The item index matches tracksList because the lines were built in
							// the same order.
							TrackSummary track = tracksList.get(item);
							if (MainActivity.tracker != null) {
								MainActivity.tracker
										.send(MapBuilder.createEvent("Merge tracks in TrackInfo-menu",
												null, null, null)
												.set("&sc", "start").build());
							}

							MainActivity.positionDatabase.getTrackSummaryByParentId(
									parentId);

							Logger.logDebug(logTag, "createDialogboxMergeTracks(...), 2, choosen tracksummary is: "+track.getMeters()+" meters, "+AppUtils.formatDuration(track.getTotalTime()));
						}
					});
		}

		builder.setPositiveButton(resources.getString(R.string.Ok), null);

		builder.show();

	}// end method
	
	/**
	 * Dispatches clicks by view id. Chart, similar-track and map screens get the id as the
	 * "trackParentId" string extra, the same key onCreate reads. Ids not listed here do nothing.
	 */
	public void clickButtonHandler(View v){
		Logger.logDebug(logTag, "i clickButtonHandler(...) 1");
		
		switch(v.getId()){
		case R.id.activityType_textView_trackInfo:
			Logger.logDebug(logTag, "i clickButtonHandler(...) for activity type");
			
			// parentId is unboxed here and in the other cases, so it must be non-null.
			TrackSummary trackSummary = MainActivity.positionDatabase.getTrackSummaryByParentId(parentId);
			showActivityTypeDialog(parentId, trackSummary);
			break;
		case R.id.findSimularTracks_button_trackInfo:
			Logger.logDebug(logTag, "i clickButtonHandler(...) for findSimularTracks_button_trackInfo");

			Intent myIntent = new Intent(activity,
					FindSimilarTracksActivity.class);
				myIntent.putExtra("trackParentId",
						String.valueOf(parentId));
				myIntent.putExtra("actionType",
						"findSimilarTracks");
				startActivity(myIntent);
				break;
			case R.id.height_chart_button_trackInfo:
				Logger.logDebug(logTag,
						"i clickButtonHandler(...) for height_chart_button_trackInfo");
				Intent myIntent2 = new Intent(activity,
					TrackInfoChartActivity.class);
				myIntent2.putExtra("trackParentId",
						String.valueOf(parentId));
				myIntent2.putExtra("header",
						resources.getString(R.string.Altitude));
				myIntent2.putExtra("actionType",
						"altitudeChartType");
				startActivity(myIntent2);
				break;
			case R.id.speed_chart_button_trackInfo:
				Logger.logDebug(logTag,
					"i clickButtonHandler(...) for speed_chart_button_trackInfo");
				Intent myIntent3 = new Intent(activity,
					TrackInfoChartActivity.class);
				myIntent3.putExtra("trackParentId",
						String.valueOf(parentId));
				myIntent3.putExtra("header",
						resources.getString(R.string.Speed));
				myIntent3.putExtra("actionType",
						"speedChartType");
				startActivity(myIntent3);
				break;
			// Merge candidates are tracks whose summaries fall within ten hours either side of
			// this track's start. For example, 1000*60*60*10 is 36,000,000 ms, well inside int
			// range. A start time S then gives the window S - 36,000,000 to S + 36,000,000 ms, and
			// the track itself is dropped from the result.
			case R.id.mergeWithAnothetTrack_button_trackInfo:
				
				TrackSummary myTrackSummary =
				MainActivity.positionDatabase
				.getTrackSummaryByParentId(parentId);
				
				// Without a stored summary for this track there is no start time, so nothing is
				// shown.
				if(myTrackSummary != null){
				
					long startTimeAsMilliSeconds = Long.valueOf(myTrackSummary.getTimestamp());
					long tenHoursAsMilliSeconds = 1000*60*60*10;
					long fromTime = (startTimeAsMilliSeconds-tenHoursAsMilliSeconds);
					long toTime = (startTimeAsMilliSeconds+tenHoursAsMilliSeconds);
					Date testFromDate = new Date(fromTime);
					Date testToDate = new Date(toTime);
					Logger.logDebug(
							logTag,
							"About to merge tracks, date: "+myTrackSummary.getDateText()+", dateAsseconds: "+startTimeAsMilliSeconds+", fromTime: "+fromTime+", toTime: "+toTime+", testFromDate: "+testFromDate+", testToDate: "+testToDate);
					ArrayList<TrackSummary> trackSummaries = MainActivity.positionDatabase
							.selectTrackSummariesWithinTimeInterval(fromTime,
									toTime);
					//remove ourselves:
					for(int i=0;i<trackSummaries.size();i++){
						if(trackSummaries.get(i).getTrackId() == parentId)
							trackSummaries.remove(i);
					}
					Logger.logDebug(
							logTag,
							"Found " + trackSummaries.size()+ " tracksummaries for merging");
					showMergeTracksDialog(parentId,myTrackSummary,trackSummaries);
				}
				break;
			// Loads the stored points and the list removePauseAtStartAndEndOfTrack would keep,
			// then logs both sizes. A null list is logged as "null".
			case R.id.removePauseAtStartAndEnd_button_trackInfo:
				ArrayList<TrackPoint> positionsList = MainActivity.positionDatabase
						.selectPositionsByParent(""
								+ parentId,
								false);
				ArrayList<TrackPoint> tempPositionsList = removePauseAtStartAndEndOfTrack(parentId);
				Logger.logDebug(
						logTag,
						"i clickButtonHandler(...) 2, button removePauseAtStartAndEnd_button_trackInfo: oldList:"
								+ ((positionsList != null) ? positionsList
										.size()
										: "null")
								+ ", newList:"
								+ ((tempPositionsList != null) ? tempPositionsList
										.size()
										: "null"));
				break;
			// Loads the stored points and the list analyseTrackForErrors keeps.
			// showOldAndRefinedTrackDialog then shows both and can replace the stored points with
			// the kept ones.
			case R.id.checkForErrors_button_trackInfo:
				ArrayList<TrackPoint> positionsList2 = MainActivity.positionDatabase
						.selectPositionsByParent(""
								+ parentId,
								false);
				ArrayList<TrackPoint> tempPositionsList2 = analyseTrackForErrors(parentId);
				Logger.logDebug(
						logTag,
						"i clickButtonHandler(...) 2, button checkForErrors: oldList:"
								+ ((positionsList2 != null) ? positionsList2
										.size()
										: "null")
								+ ", newList:"
								+ ((tempPositionsList2 != null) ? tempPositionsList2
										.size()
										: "null"));
				// Show dialog box

				showOldAndRefinedTrackDialog(
						parentId,
						positionsList2,
						tempPositionsList2);
				break;
			// Opens the track map screen with mapType "google", the same request as dropdown
			// position 2.
			case R.id.mapview_trackInfo:
				Logger.logDebug(logTag, "i clickButtonHandler(...) for mapView");
			Intent myIntent4 = new Intent(activity,
					DisplayTrackMap2.class);
				myIntent4.putExtra("trackParentId",
						String.valueOf(parentId));
				myIntent4.putExtra("mapType", "google");
				startActivity(myIntent4);
				break;
			// Tapping the title opens the same rename dialog as dropdown position 5 and sends the
			// same event.
			case R.id.title_textView_trackInfo:
				Logger.logDebug(logTag, "i clickButtonHandler(...) for title");
				TrackPoint myTrack3 = MainActivity.positionDatabase
					.getPosition(String
							.valueOf(parentId));
			AppUtils.showRenamePositionDialog(this,
					myTrack3, parentId);
			if (MainActivity.tracker != null) {
				MainActivity.tracker
						.send(MapBuilder.createEvent("Option in TrackInfo-menu", "Rename",
								"Rename", null).set("&sc", "start").build());
			}
			break;
		}
		
			
	}//end method
	
	/**
	 * Only passes the result to the superclass and logs the codes. Results from the screens
	 * started here are not handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedInfoIntent) {
		super.onActivityResult(requestCode, resultCode, returnedInfoIntent);
		Logger.logDebug(logTag,
				"i onActivityResult(...) 1, requestCode: " + requestCode
						+ ", resultCode: " + resultCode);

	}//end method
	
	/**
	 * Delegates first and then logs the request code.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		Logger.logDebug(logTag,
				"i startActivityForResult() 1, requestCode: " + requestCode);

	}

	/**
	 * Handles a dropdown choice, with position following the order of actionTitles built in
	 * onCreate. The point for parentId is loaded before the switch. Positions 3, 4, 5 and 7
	 * dereference it, so they need a stored point.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {
		Logger.logDebug(
				logTag,
				"i onNavigationItemSelected() 1, position:" + position
						+ ", arg1:" + itemId);

		TrackPoint myTrack = MainActivity.positionDatabase.getPosition(String
				.valueOf(parentId));
		switch (position) {
		// Position 0 is this screen itself, so choosing it does nothing.
		case 0:
			// Just show this view

			break;
		case 1:
			Logger.logDebug(logTag,
					"i onNavigationItemSelected() - optionMap");

			Intent i = new Intent(activity, DisplayTrackMap2.class);
			i.putExtra("trackParentId", String.valueOf(parentId));
			// When no activity can handle the map intent, the error is logged and the user sees a
			// long toast instead of a crash.
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				Logger.logErrorAndNotify(logTag,
						"onNavigationItemSelected(..), no activity was found to open a map-app, e:"
								+ e.toString(), activity);
				Toast.makeText(
						activity,
						TrackInfoActivity.resources
								.getString(R.string.NoMapAppsWhereFoundOnPhone),
						Toast.LENGTH_LONG).show();
			}

			if (MainActivity.tracker != null) {
				MainActivity.tracker
						.send(MapBuilder.createEvent("Option in TrackInfo-menu", "Show in map",
								"Show in map", null).set("&sc", "start").build());
			}

			break;
		case 2:
			Logger.logDebug(logTag,
					"i onNavigationItemSelected() - optionMap with markers");

			Intent i2 = new Intent(activity, DisplayTrackMap2.class);
			i2.putExtra("trackParentId", String.valueOf(parentId));
			i2.putExtra("mapType", "google");
			try {
				startActivity(i2);
			} catch (ActivityNotFoundException e) {
				Logger.logErrorAndNotify(logTag,
						"onNavigationItemSelected(..), no activity was found to open a map-app, f:"
								+ e.toString(), activity);
				Toast.makeText(
						activity,
						TrackInfoActivity.resources
								.getString(R.string.NoMapAppsWhereFoundOnPhone),
						Toast.LENGTH_LONG).show();
			}

			if (MainActivity.tracker != null) {
				MainActivity.tracker
						.send(MapBuilder.createEvent("Option in TrackInfo-menu", "Show in google map",
								"Show in google map", null).set("&sc", "start").build());
			}

			break;

		case 3:
			Logger.logDebug(logTag,
					"i onNavigationItemSelected() - optionEmail");

			// After starting the email send, the stored points are loaded only to report their
			// count as the event value. LocationState.emailAttachmentsPending is then set to true.
			AppUtils.sendTrackByEmail(
					activity, myTrack);
			ArrayList<TrackPoint> positionsList = MainActivity.positionDatabase
					.selectPositionsByParent(""
							+ myTrack.getIndex(),
							false);
			Logger.logDebug(logTag,
					"i onNavigationItemSelected() - optionEmail del 2");
			LocationState.emailAttachmentsPending = true;

			if (MainActivity.tracker != null) {
				MainActivity.tracker
						.send(MapBuilder.createEvent("Option in TrackInfo-menu", "Send in email",
								"Send in email",
								Long.valueOf(positionsList.size()))
								.set("&sc", "start").build());
			}
			break;
		case 4:
			Logger.logDebug(
					logTag,
					"i onNavigationItemSelected() optionFacebook");

			// Builds a map query URL from the first point's latitude and longitude strings as
			// stored, and passes it to AppUtils.shareCoordinates.
			String geoCoordinatesUrl = "http://maps.google.no/maps?q="
					+ myTrack.getLatitude() + "," + myTrack.getLongitude();

			AppUtils.shareCoordinates(resources,
					geoCoordinatesUrl);
			if (MainActivity.tracker != null) {
				MainActivity.tracker
						.send(MapBuilder.createEvent("Option in TrackInfo-menu",
								"Share on Facebook/Google+",
								"Share on Facebook/Google+-radiobutton", null)
								.set("&sc", "start").build());
			}
			break;
		case 5:
			Logger.logDebug(logTag,
					"i onNavigationItemSelected() optionRename");

			AppUtils.showRenamePositionDialog(this,
					myTrack, parentId);
			if (MainActivity.tracker != null) {
				MainActivity.tracker
						.send(MapBuilder.createEvent("Option in TrackInfo-menu", "Rename",
								"Rename", null).set("&sc", "start").build());
			}
			break;
		case 6:
			TrackSummary trackSummary = MainActivity.positionDatabase
					.getTrackSummaryByParentId(parentId);
			showActivityTypeDialog(parentId, trackSummary);
			break;
		// The track is not deleted here. The result bundle carries "parentId" and "delete" =
		// "true" back to the caller, which performs the deletion.
		case 7:
			Logger.logDebug(
					logTag,
					"i onNavigationItemSelected() optionDelete");

			// Just set a result-parameter.

			Bundle bundle2 = new Bundle();
			bundle2.putString("parentId", String.valueOf(myTrack.getIndex()));
			bundle2.putString("delete", String.valueOf(true));

			Intent returnIntent2 = new Intent();
			returnIntent2.putExtras(bundle2);

			// When this activity is embedded in a parent, the result is set on the parent instead,
			// so the parent's caller receives it.
			if (getParent() == null) {
				setResult(Activity.RESULT_OK, returnIntent2);
			} else {
				getParent().setResult(Activity.RESULT_OK, returnIntent2);
			}

			// finish() only schedules the close, so the event below is still sent.
			finish();

			if (MainActivity.tracker != null) {
				MainActivity.tracker
						.send(MapBuilder.createEvent("Option in TrackInfo-menu", "Delete",
								"Delete", null).set("&sc", "start").build());
			}
			break;
		}

		// Reset the list:
		actionBar.setSelectedNavigationItem(0);
		return false;
	}//end method

	/**
	 * First appends ": " to whatever text the calories view holds. It then shows a calorie count
	 * only when the activity name is set, differs from the "Other" string and a positive weight
	 * setting exists. The view is made visible only when the computed calories exceed 0. This
	 * method never hides it.
	 */
	private void showCalories(String activityName,
			TrackSummary trackSummary) {
		TextView caloriesTextView = (TextView) activity
				.findViewById(R.id.calories_textView_trackInfo);
		String headerText = caloriesTextView.getText() + ": ";
		caloriesTextView.setText(headerText);
		
		if (activityName != null
				&& !activityName.equals(resources.getString(R.string.Other))) {
			// Show calories when a weight is set:
				float weight = AppUtils.getFloatSetting(
						activity,
						resources
								.getString(R.string.WEIGHT_IN_KG_DB_ID));
				// With a weight of 0 or less, for example when no weight is saved, the view keeps
				// just the header text.
				if (weight > 0) {
					int calories = AppUtils
							.calculateBurnedCalories(
									trackSummary, weight);
					caloriesTextView.setText(resources.getString(R.string.Calories)+": "+String.valueOf(calories));
					if (calories > 0) {
						caloriesTextView.setVisibility(View.VISIBLE);
					}

				}// end if
		}//end if
	}//end method
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDebug(logTag, "i onOptionsItemSelected() 1");
		boolean result = false;
		switch (item.getItemId()) {
		// The Up button finishes this screen and returns to whatever is below it in the back
		// stack.
		case android.R.id.home:
			// This ID represents the Home or Up button.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}//end method
	
	/**
	 * Keeps point i when its distance to point i+1 is no more than the track's highest speed times
	 * the seconds between them plus one. For example, with a highest speed of 5 m/s and points
	 * 9,500 ms apart, 9500/1000 is 9 by integer division, plus 1 gives 10 s. The allowed move is
	 * 50 m, so a 120 m jump drops point i. The last point is never added. Fewer than two points,
	 * or a null list, give an empty result.
	 */
	private ArrayList<TrackPoint> analyseTrackForErrors(int parentId2) {
		Logger.logDebug(logTag, "i analyseTrackForErrors(...), id:"
				+ parentId2);
		ArrayList<TrackPoint> tempList = new ArrayList<TrackPoint>();
		ArrayList<TrackPoint> positionsList = MainActivity.positionDatabase
				.selectPositionsByParent(parentId2
						+ "", false);
		if (positionsList != null) {

			// The highest speed of the track, in m/s:
			int maxSpeedInMptr = AppUtils.maxSpeed(positionsList);
			// The speed is used as whole meters per second, so the allowed distance grows in
			// whole-meter steps per second.
			int maxMetersPerSecond = (maxSpeedInMptr);
			double totalDistance = 0;
			for (int i = 0; i < positionsList.size() - 1; i++) {

				TrackPoint position1 = positionsList.get(i);
				Location loc1 = new Location("");
				loc1.setLongitude(Double.valueOf(position1.getLongitude()));
				loc1.setLatitude(Double.valueOf(position1.getLatitude()));

				TrackPoint position2 = positionsList.get(i + 1);
				Location loc2 = new Location("");
				loc2.setLongitude(Double.valueOf(position2.getLongitude()));
				loc2.setLatitude(Double.valueOf(position2.getLatitude()));

				float distance = 0;
				// Time gap between the points in seconds, plus one second:
				int timeGapBetweenPoints = Math.abs((int) (Long
						.valueOf(position2.getTimestamp()) - Long
						.valueOf(position1.getTimestamp())) / 1000 + 1);
				// s = v*t, where t is in seconds and v is in meters per second:
				float maxPossibleMovement = (float) timeGapBetweenPoints
						* maxMetersPerSecond;
				distance = loc1.distanceTo(loc2);
				totalDistance += Math.abs((double) loc1.distanceTo(loc2));

				Logger.logDebug(
						logTag,
						"in analyseTrackForErrors(...) i for-loop:"
								+ i
								+ ", secsSinceLastSave="
								+ timeGapBetweenPoints
								+ " maxSpeedInMetersPerSecond:" + maxSpeedInMptr
								+ ", maxPossibleMovement="
								+ maxPossibleMovement
								+ ", distance:"
								+ Math.abs((double) loc1.distanceTo(loc2))
								+ ", totaldistance:" + totalDistance);

				if (distance <= maxPossibleMovement) {
					tempList.add(position1);
					Logger.logDebug(logTag,
							"i analyseTrackForErrors(...), adding position to new list");
				}
			}

		}
		return tempList;
	}//end method

	/**
	 * Keeps point i when either of the next two points is at least 30 m from it. Points where the
	 * track stays within 30 m over the next two samples are dropped. For example, distances of 10
	 * m and 35 m keep the point, while 10 m and 20 m drop it. The test covers every point, not
	 * only those near the ends. The last two points are never added, and fewer than three points
	 * give an empty list.
	 */
	private ArrayList<TrackPoint> removePauseAtStartAndEndOfTrack(
			int parentId2) {
		Logger.logDebug(logTag,
				"i removePauseAtStartAndEndOfTrack(...), id:" + parentId2);
		ArrayList<TrackPoint> positionsList = MainActivity.positionDatabase
				.selectPositionsByParent(parentId2
						+ "", false);
		ArrayList<TrackPoint> tempList2 = new ArrayList<TrackPoint>();
		if (positionsList != null) {

			for (int i = 0; i < positionsList.size() - 2; i++) {

				TrackPoint position1 = positionsList.get(i);
				Location loc1 = new Location("");
				loc1.setLongitude(Double.valueOf(position1.getLongitude()));
				loc1.setLatitude(Double.valueOf(position1.getLatitude()));

				TrackPoint position2 = positionsList.get(i + 1);
				Location loc2 = new Location("");
				loc2.setLongitude(Double.valueOf(position2.getLongitude()));
				loc2.setLatitude(Double.valueOf(position2.getLatitude()));

				TrackPoint position3 = positionsList.get(i + 2);
				Location loc3 = new Location("");
				loc3.setLongitude(Double.valueOf(position3.getLongitude()));
				loc3.setLatitude(Double.valueOf(position3.getLatitude()));

				float distancePoint1and2 = 0;
				distancePoint1and2 = loc1.distanceTo(loc2);

				float distancePoint1and3 = 0;
				distancePoint1and3 = loc1.distanceTo(loc3);
				// Minimum distance in meters between positions:
				float minDistance = 30;
				Logger.logDebug(logTag,
						"i, removePauseAtStartAndEndOfTrack(...) i for-loop:"
								+ i + ", distance1=" + distancePoint1and2
								+ " distance2:" + distancePoint1and3);

				boolean distanceIsBig = false;
				if (distancePoint1and2 >= minDistance
						|| distancePoint1and3 >= minDistance) {
					distanceIsBig = true;
				}

				if (distanceIsBig) {

					tempList2.add(position1);
					Logger.logDebug(logTag,
							"i removePauseAtStartAndEndOfTrack(...), adding position " + i
									+ " to new list");
				}
			}
		}

		return tempList2;
	}

	/**
	 * Fills every text view, the map and the optional buttons for the current parentId. A stored
	 * summary is used when present. Otherwise one is computed from the points. When no summary can
	 * be built, the first stored point is shown as coordinates. The method is re-run after a track
	 * is refined, so each text it appends is guarded against being added twice.
	 */
	private void setTextViews(){

		boolean isBetaTest = AppUtils
				.isBetaUser();
		boolean hasGoogleAccount = AppUtils.hasGoogleAccount();
		boolean useImperialDistnace = AppUtils.usesImperialDistance(activity);
		boolean useNauticalMiles = AppUtils.usesNauticalMiles(activity);
		boolean useFeet = AppUtils
				.usesFeet(activity);

		TextView dateAndTime_textView_id = (TextView) activity
				.findViewById(R.id.timeandDate_textView_trackInfo);
		TextView speed_textView_trackInfo_id = (TextView) activity
				.findViewById(R.id.speed_textView_trackInfo);
		TextView altitude_textView_trackInfo = (TextView) activity
				.findViewById(R.id.altitude_textView_trackInfo);

		TrackSummary trackSummary = null;
		TrackPoint trackPoint = null;
		ArrayList<TrackPoint> trackPointsForASingleTrack = null;
		if (parentId != null) {
			Logger.logDebug(logTag, "i setTextViews(...), parentId: "
					+ parentId);
			trackSummary = MainActivity.positionDatabase
					.getTrackSummaryByParentId(parentId);
			
			trackPoint = MainActivity.positionDatabase
			.getPosition(String
					.valueOf(parentId));

			TextView pageTitle = (TextView) findViewById(R.id.pagetitle_textView_trackInfo);
			
			TextView distanceCounter = (TextView) findViewById(R.id.activity_track_info_textview_trackingTotalMeters_id);
			TextView timeCounter = (TextView) findViewById(R.id.activity_track_info_textview_trackingTotalTime_id);
			
			TextView distanceHeader = (TextView) findViewById(R.id.activity_track_info_textview_distanceHeader_id);
			TextView paceHeader = (TextView) findViewById(R.id.activity_track_info_textview_PaceHeader_id);
			TextView pace = (TextView) findViewById(R.id.activity_track_info_textview_paceTime_id);
			
			TextView totalAmountOfPoints = (TextView)
			findViewById(R.id.misc_textView_trackInfo);
			
			// set activity type viewable:
			TextView activityTypeTextView = (TextView)activity.findViewById(R.id.activityType_textView_trackInfo);
			
			// The endsWith check stops repeated calls from adding the suffix again.
			if (!pageTitle.getText().toString().endsWith(" (Beta)"))
				pageTitle.setText(pageTitle.getText()+" (Beta)");
			
			String activityName = null;
			if (trackSummary != null) {
				String extraText = "";
				if (trackPoint != null) {
					int seconds = (int) (Long.valueOf(trackPoint
							.getTimestamp()) / 1000);
					extraText = AppUtils
							.formatDuration(seconds);
				}
				timeCounter.setText(extraText);
				
				//set viewable:
				activityTypeTextView.setVisibility(View.VISIBLE);

				activityName = trackSummary.getTypeName();
				// An empty or null type name leaves the label with its layout text.
				if(activityName != null && activityName.length()>0){
					String textToShow = "";
					textToShow = TrackInfoActivity.resources.getString(R.string.Activity)+": "+activityName;
					activityTypeTextView.setText(textToShow);
				}
			}// end if

			// Imperial distance takes precedence over nautical miles, and kilometers are the
			// default. The same order is used for the headers and the pace below.
			if (distanceCounter != null && timeCounter != null
					&& trackSummary != null) {

				distanceCounter
						.setText(useImperialDistnace ? AppUtils
								.formatMilesFromMeters(trackSummary.getMeters())
								: useNauticalMiles ? AppUtils
										.formatNauticalMiles(trackSummary
												.getMeters())
										: AppUtils
												.formatKilometersFromMeters(trackSummary
														.getMeters()));
				timeCounter.setText(AppUtils
						.formatClock(trackSummary.getTotalTime()));
			} else if (distanceCounter != null && timeCounter != null) {
				Logger.logDebug(logTag, "i setTextViews(...), parentId:"
						+ parentId
						+ ", error handling when track summary is null, del 1");
				// Calculate it:
				trackSummary = AppUtils
						.summarizeTrack(MainActivity.positionDatabase
								.selectPositionsByParent(""
										+ parentId, false));
				if (trackSummary != null) {
					distanceCounter
							.setText(useImperialDistnace ? AppUtils
									.formatMilesFromMeters(trackSummary.getMeters())
									: useNauticalMiles ? AppUtils
											.formatNauticalMiles(trackSummary
													.getMeters())
											: AppUtils
													.formatKilometersFromMeters(trackSummary
															.getMeters()));
					timeCounter.setText(AppUtils
							.formatClock(trackSummary.getTotalTime()));
				}

			}//end if
			
			// Set distance header:
			
			if(distanceHeader != null && trackSummary != null){
				// The contains check keeps the unit from being appended again on a refresh.
				// Kilometers get a leading space, while miles and nautical miles do not.
				String currentText = distanceHeader.getText().toString();
				if(useImperialDistnace){
					if(!currentText.contains(resources.getString(R.string.Miles))){
						distanceHeader.setText(currentText+"("+resources.getString(R.string.Miles)+")");
					}
				}else if(useNauticalMiles){
					if(!currentText.contains(resources.getString(R.string.NauticalMiles))){
						distanceHeader.setText(currentText+"("+resources.getString(R.string.NauticalMiles)+")");
					}
				}else{
					if(!currentText.contains(resources.getString(R.string.Km))){
						distanceHeader.setText(currentText+" ("+resources.getString(R.string.Km)+")");
					}
				}
			}//end if
			
			// set avg pace:
			if(pace != null && trackSummary != null){
				String paceHeadercontent = "";
				String paceContent = "";
				
				// Nautical miles leave both the pace and its header blank.
				if(useImperialDistnace){
					paceContent = AppUtils.calculatePacePerMile(trackSummary.getMeters(), trackSummary.getTotalTime());
					paceHeadercontent = resources.getString(R.string.Min)+"/"+resources.getString(R.string.Miles);
				}else if(useNauticalMiles){
					// no pace for nautical miles
				}else{
					paceContent= AppUtils.showPaceInKm(trackSummary.getMeters(), trackSummary.getTotalTime());
					paceHeadercontent = resources.getString(R.string.Min)+"/"+resources.getString(R.string.Km);
				}
				pace.setText(paceContent);
				paceHeader.setText(paceHeadercontent);
			}//end if

			// All figures stay 0 when no summary exists, so the texts below still build, showing
			// zeros.
			int maxSpeed = 0;
			float avgSpeed = 0;
			int maxAltitude = 0;
			int minAltitude = 0;
			int totalAltitude = 0;
			if (trackSummary != null) {
				maxSpeed = trackSummary.getMaxSpeed();
				avgSpeed = trackSummary.getAverageSpeed();
				maxAltitude = trackSummary.getHighestAltitude();
				minAltitude = trackSummary.getLowestAltitude();
				totalAltitude = trackSummary.getTotalAltitudeDifference();
			}// end if

			// Speed:

			String unitToUse = AppUtils
					.getStringPreference(
							activity,
							resources
									.getString(R.string.CHOOSEN_SPEED_UNIT_DB_ID));

			String maxSpeedText = resources.getString(R.string.Max)+": "+AppUtils.kmhFromMetersPerSec(maxSpeed)+" "+resources.getString(R.string.Kmh)+" / ";
			String speed_value_for_avg_speed = resources.getString(R.string.Avg)+": "+AppUtils.kmhFromMetersPerSec(avgSpeed)+" "+resources.getString(R.string.Kmh)+" / ";
			String speed_value_for_max_speed = "";

			if(unitToUse.equals(resources.getString(R.string.SPEED_AS_KNOT_DB_ID))){
				// show knots
				speed_value_for_max_speed = maxSpeedText+String.format("%.1f", AppUtils.metersPerSecToKnots(maxSpeed))+" "+resources.getString(R.string.Knot)
						+" ("+maxSpeed+")"+"\n";
				speed_value_for_avg_speed = speed_value_for_avg_speed+String.format("%.1f",AppUtils.metersPerSecToKnots(avgSpeed))+" "+resources.getString(R.string.Knot)
						+" ("+String.format("%.1f",avgSpeed)+")";
			}else{
				speed_value_for_max_speed = maxSpeedText+String.format("%.1f", AppUtils.metersPerSecToMph(maxSpeed))+" "+resources.getString(R.string.Mph)
						+" ("+maxSpeed+")"+"\n";
				speed_value_for_avg_speed = speed_value_for_avg_speed+String.format("%.1f",AppUtils.metersPerSecToMph(avgSpeed))+" "+resources.getString(R.string.Mph)
						+" ("+String.format("%.1f",avgSpeed)+")";
			}

			speed_textView_trackInfo_id.setText(speed_value_for_max_speed
			+ speed_value_for_avg_speed);

			String altitudeMetersString = String.valueOf(maxAltitude) + " m";
			String lowestAltitudeMetersString = String.valueOf(minAltitude) + " m";

			// Feet replace meters for both values. The maximum and minimum are converted
			// separately from the whole-meter summary values.
			if (useFeet) {
				altitudeMetersString = String
						.valueOf(AppUtils.metersToFeet(maxAltitude))
						+ " " + resources.getString(R.string.feet);
				lowestAltitudeMetersString = String
						.valueOf(AppUtils.metersToFeet(minAltitude))
						+ " " + resources.getString(R.string.feet);
			}

			String altitude_text = resources.getString(R.string.Max)
					+ " " + resources.getString(R.string.altitude) + ": "
					+ altitudeMetersString + "\n";
			altitude_text = altitude_text + resources.getString(R.string.Min)
					+ " " + resources.getString(R.string.altitude) + ": "
					+ lowestAltitudeMetersString;
			// Beta users also see the summary's total altitude difference on a line labeled "t:".
			if (isBetaTest) {
				altitude_text += ("\nt: " + String.valueOf(totalAltitude) + " m");
			}
			altitude_textView_trackInfo.setText(altitude_text);

			// The same stored points feed the point count and, further down, the map.
			trackPointsForASingleTrack = MainActivity.positionDatabase
					.selectPositionsByParent(String.valueOf(parentId), false);
			if (trackPointsForASingleTrack != null) {
				totalAmountOfPoints.setText("#: " + trackPointsForASingleTrack.size());
			}

			// activityName stays null when the summary was computed from points rather than
			// stored, so calories are then skipped.
			showCalories(activityName, trackSummary);
		}// end if

		// This covers a track whose summary could not be built. Only the
		// first stored point is shown, as coordinates, and the distance and time block is hidden.
		// Without a stored point there is nothing to show.
		if (trackSummary == null) {

			// The list holds just that one point, so the map below centers on it and draws a
			// single-point path.
			trackPointsForASingleTrack = new ArrayList<TrackPoint>();
			trackPoint = MainActivity.positionDatabase
					.selectPositionById(parentId);
			if (trackPoint != null) {
				trackPointsForASingleTrack.add(trackPoint);
			} else {
				return;
			}

			// Show coordinates instead:

			String coordinateUnit = AppUtils
					.getStringPreference(
							activity,
							resources
									.getString(R.string.CHOOSEN_COORDINATES_UNIT_DB_ID));

			String latitude = trackPointsForASingleTrack.get(0).getLatitude();
			String longitude = trackPointsForASingleTrack.get(0).getLongitude();
			// Coordinates are formatted as degrees only for that setting. Otherwise the stored
			// strings are shown unchanged.
			if (coordinateUnit
					.equals(resources
							.getString(R.string.COORDINATES_UNITS_AS_DEGREES_DB_ID))) {
				latitude = AppUtils.formatCoordinate(
						latitude, false);
				longitude = AppUtils.formatCoordinate(
						longitude, false);
			}
			speed_textView_trackInfo_id
					.setText(resources.getString(R.string.Latitude)
							+ ": "
							+ latitude
							+ ", "
							+ resources
									.getString(R.string.Longitude)
							+ ": " + longitude);

			// Set altitude:
			int altitudeInMeters = 0;
			// A value Integer.valueOf cannot parse leaves 0. For example, a stored altitude of
			// "12.5" shows "12.5 m" in meters but metersToFeet(0) in feet, because the meter text
			// uses the raw string.
			try {
				altitudeInMeters = (int) Integer
						.valueOf(trackPointsForASingleTrack
								.get(0).getAltitude());
			} catch (Exception e) {
				// do nothing.
			}
			String altitudeMetersString = trackPointsForASingleTrack.get(0)
					.getAltitude()
					+ " m";

			if (useFeet) {
				altitudeMetersString = String
						.valueOf(AppUtils.metersToFeet(altitudeInMeters))
						+ " " + resources.getString(R.string.feet);
			}

			String altitude_text = "";
			altitude_text = resources.getString(R.string.altitude)
					+ ": " + altitudeMetersString;
			altitude_textView_trackInfo.setText(altitude_text);

			((RelativeLayout) findViewById(R.id.distanceAndTimeRelativeLayout))
					.setVisibility(View.GONE);

		}// end if

		// On the summary path the point was loaded by getPosition. Otherwise it is looked up by id
		// here so the date can still be shown.
		if (trackPoint == null) {
			trackPoint = MainActivity.positionDatabase
					.selectPositionById(parentId);
		}

		AppUtils.updateTrackTitle(this, parentId, null);

		// The date uses FULL date and MEDIUM time styles in the default locale. Nothing is set
		// when the point or its timestamp is missing.
		if (trackPoint != null && trackPoint.getTimestamp() != null) {
			// Format date
			String dateAndTimeAsString = DateFormat.getDateTimeInstance(
					DateFormat.FULL, DateFormat.MEDIUM).format(
					new Date(Long.valueOf(trackPoint.getTimestamp())));
			dateAndTime_textView_id.setText(dateAndTimeAsString);
		}
		
		// Receives either all stored points, the single point of the fallback, or null when the
		// stored list is null. showTrackOnMap handles null and empty lists.
		showTrackOnMap(trackPointsForASingleTrack);

		Button checkForErrors_button_trackInfo = (Button) activity
				.findViewById(R.id.checkForErrors_button_trackInfo);
		Button findSimularTracks_button_trackInfo = (Button) activity
				.findViewById(R.id.findSimularTracks_button_trackInfo);
		Button mergeWithAnothetTrack_button_trackInfo = (Button) activity
				.findViewById(R.id.mergeWithAnothetTrack_button_trackInfo);
		Button removePauseAtStartAndEnd_button_trackInfo = (Button) activity
				.findViewById(R.id.removePauseAtStartAndEnd_button_trackInfo);
		Button height_chart_button_trackInfo = (Button) activity
				.findViewById(R.id.height_chart_button_trackInfo);
		Button speed_chart_button_trackInfo = (Button) activity
				.findViewById(R.id.speed_chart_button_trackInfo);
		// Beta users with a summary get the refining and chart buttons. This code only shows
		// buttons and never hides them.
		if (isBetaTest) {
			if (trackSummary != null) {
			
				if (mergeWithAnothetTrack_button_trackInfo != null) {
					mergeWithAnothetTrack_button_trackInfo.setVisibility(View.VISIBLE);
				}
				if (removePauseAtStartAndEnd_button_trackInfo != null) {
					removePauseAtStartAndEnd_button_trackInfo.setVisibility(View.VISIBLE);
				}
				if (checkForErrors_button_trackInfo != null) {
					checkForErrors_button_trackInfo.setVisibility(View.VISIBLE);
				}
				if (height_chart_button_trackInfo != null) {
					height_chart_button_trackInfo.setVisibility(View.VISIBLE);
				}
				if (speed_chart_button_trackInfo != null) {
					speed_chart_button_trackInfo.setVisibility(View.VISIBLE);
				}

			}
		}

		// Show the find-similar-tracks button to beta users and users with a Google account:
		if (trackSummary != null) {
			if (isBetaTest || hasGoogleAccount) {
				if (findSimularTracks_button_trackInfo != null) {
					findSimularTracks_button_trackInfo.setVisibility(View.VISIBLE);
				}
			}
		}//end if
		
	}//end method
	
	/**
	 * Shows the old and refined tracks side by side, giving meters and duration from a summary of
	 * each, plus point counts for beta users. Yes stores both summaries, deletes every stored
	 * point of the track and inserts the refined points under the same parentId. Deleting before
	 * inserting leaves only the refined points. The page and the positions list are then
	 * refreshed. Nothing is shown when either list is null or empty.
	 */
	private void showOldAndRefinedTrackDialog(final int parentId,
			final ArrayList<TrackPoint> oldTrack,
			final ArrayList<TrackPoint> newTrack) {
		Logger.logDebug(logTag,
				"i createDialogboxOldAndRefinedTrackSummary(...) 1, parentId:"
						+ parentId);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Convert points to trackSummaries:

		if (oldTrack != null && oldTrack.size() > 0 && newTrack != null
				&& newTrack.size() > 0) {
			
			final TrackSummary oldTrackSummary = AppUtils
					.summarizeTrack(oldTrack);
			final TrackSummary newTrackSummary = AppUtils
					.summarizeTrack(newTrack);
			// When either summary is null, the dialog still opens with its buttons but without a
			// message.
			if (oldTrackSummary != null && newTrackSummary != null) {
				String message = "Old track: "
						+ oldTrackSummary.getMeters() + "m, "
						+ AppUtils.formatDuration(oldTrackSummary
								.getTotalTime()) + "\n";
				message += "New track: "
						+ newTrackSummary.getMeters() + "m, "
						+ AppUtils.formatDuration(newTrackSummary
								.getTotalTime()) + "\n";

				if (AppUtils.isBetaUser()) {
					message += ("old #:" + oldTrack.size()+ ", new #:" + newTrack.size()) + "\n";
				}
				message+="\n Replace new track with old?";
				builder.setMessage(message);
			}//end if
				
			builder.setPositiveButton(
					TrackInfoActivity.resources.getString(R.string.Yes),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							// Save the two tracksummaries:
							
							MainActivity.positionDatabase.updateTrackSummary(parentId,
									oldTrackSummary, newTrackSummary);
							MainActivity.positionDatabase
									.deletePositionsBelongsTo(String.valueOf(parentId));
							// And then add the refined track:						
							MainActivity.positionDatabase.insertPositions(newTrack, parentId);
							
							// Re-running setTextViews on the same instance relies on the guards
							// there against appending suffixes twice.
							setTextViews();

							// update the positions list:
							MainActivity.PositionsFragment.updatePositionsList(null);
						}

					});

			builder.setNegativeButton(
					TrackInfoActivity.resources.getString(R.string.Cancel),
					null);

			builder.show();
		}//end if
	}

	/**
	 * Draws the positions as a path on the map view, centred on the first one; a redraw replaces
	 * the path drawn before.
	 */
	private void showTrackOnMap(
			ArrayList<TrackPoint> positions) {
		Logger.logDebug(logTag, "i setMapsData(...) 1");
		MapView trackInfoMapView = (MapView) findViewById(R.id.mapview_trackInfo);

		// Tiles come from the MAPNIK source, and the zoom is fixed at 17 before any points are
		// drawn.
		trackInfoMapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK);

		trackInfoMapView.setBuiltInZoomControls(true);

		trackInfoMapView.setMultiTouchControls(true);

		IMapController mapController = trackInfoMapView.getController();
		mapController.setZoom(17);
		// A redraw replaces the path drawn before.
		trackInfoMapView.getOverlays().clear();
		// With null or empty positions, the overlays are still cleared and the zoom set, but the
		// map keeps its previous center.
		if (positions != null && positions.size() > 0) {
			// Draw a path through all points:

			if (positions.size() > 0) {
				org.osmdroid.views.overlay.PathOverlay pathOverlay = new org.osmdroid.views.overlay.PathOverlay(
						android.graphics.Color.RED, this);
				// Coordinates are stored as strings and parsed with Double.valueOf, so a malformed
				// value throws NumberFormatException.
				for (int t = 0; t < positions.size(); t++) {
					TrackPoint position4 = positions.get(t);
					GeoPoint point = new GeoPoint(
							Double.valueOf(position4
									.getLatitude()),
							Double.valueOf(position4
									.getLongitude()));
					if (t == 0) {
						mapController.setCenter(point);
					}
					pathOverlay.addPoint(point);
				}
				trackInfoMapView.getOverlays().add(pathOverlay);
			} else {
				Location myCurrentLocation4 = new Location("");
				myCurrentLocation4.setLongitude(Double
						.valueOf(positions.get(0)
								.getLongitude()));
				myCurrentLocation4.setLatitude(Double
						.valueOf(positions.get(0)
								.getLatitude()));

				org.osmdroid.views.overlay.SimpleLocationOverlay mLocationOverlay = new org.osmdroid.views.overlay.SimpleLocationOverlay(
						this);

				trackInfoMapView.getOverlays().add(
						mLocationOverlay);
				GeoPoint mycurrentGp4 = new GeoPoint(
						myCurrentLocation4);
				ArrayList<org.osmdroid.views.overlay.OverlayItem> overlayItemArray4 = new ArrayList<org.osmdroid.views.overlay.OverlayItem>();
				overlayItemArray4
						.add(new org.osmdroid.views.overlay.OverlayItem(
								"My Location", "My Location",
								mycurrentGp4));
				
				mapController.setCenter(mycurrentGp4);
				mapController.setZoom(17);
			}// end else
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.logDebug(logTag, "i onResume(...)");
		// The ad view is resumed whether or not an ad was requested in onCreate. The null check
		// covers a layout without the ad view.
		if(adView != null)
			adView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.logDebug(logTag, "i onDestroy() 1");
		// After this, any code reading the static activity or resources finds null until the next
		// onCreate. This includes dialog listeners and other instances of this class.
		activity = null;
		resources = null;
		Logger.logDebug(logTag, "i onDestroy() 2");
		
		// Destroying the ad view releases it together with this activity.
		if (adView != null) {
			adView.destroy();
		}
	}
}//end class
