/*
 * Shows a list of tracks in one of two modes read from the launching intent: tracks similar to a
 * given parent track, or tracks whose names match a search text. onCreate reads the extras, then
 * loadSimilarTracks or loadSearchResults binds a database cursor to a TrackCursorAdapter. A tap
 * recomputes the same result as a list, takes the entry at the tapped position and opens
 * TrackInfoActivity for it, so both forms of each query must list tracks in the same order. All
 * data comes from the shared MainActivity.positionDatabase.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

/**
 * Lists tracks either similar to a parent track or matching a name search, chosen by the
 * "actionType" extra. Each instance keeps its own mode, search text and parent id, so a list
 * opened later does not change what an earlier one shows and opens.
 */
public class FindSimilarTracksActivity extends ListActivity {
	final String logTag = "FindSimilarTracksActivity";

	/**
	 * Static, so it holds the most recently created instance; the load methods and the click
	 * handler use it as the context for adapters and intents.
	 */
	private static Activity activity;
	private String actionType;
	private String searchText;
	/**
	 * Stays null unless the intent carries "trackParentId"; findSimilarTracks passes it to the
	 * database lookups for the parent.
	 */
	private Integer parentTrackId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_similiar_tracks);

		Logger.logDebug(logTag, "i onCreate(...) 1");
		Bundle extras = getIntent().getExtras();
		// This local decides which list loads below. It stays "findSimilarTracks" when the intent
		// carries no action type.
		String actionType = "findSimilarTracks";
		if (extras != null) {
			String parentTrackIdString = extras.getString("trackParentId");
			actionType = extras.getString("actionType", actionType);
			// The field is only set here, so with no extras it stays null and onListItemClick
			// opens nothing.
			this.actionType = actionType;
			this.searchText = extras.getString("searchText");
			// Only non-empty text is trimmed; text of spaces becomes "", which is still passed to
			// the search.
			if (this.searchText != null && this.searchText.length() > 0) {
				this.searchText = this.searchText.trim();
			}
			Logger.logDebug(logTag, "i onCreate(...), parentIdString:" + parentTrackIdString);
			if (parentTrackIdString != null) {
				// Integer.valueOf throws NumberFormatException if the extra is not a decimal
				// integer, e.g. "12" gives 12.
				parentTrackId = Integer.valueOf(parentTrackIdString);
			}
		}
		// Must be assigned before the load methods run, because they hand this static field to the
		// adapter.
		activity = this;
		// The action bar exists only from Honeycomb on; its up arrow is handled in
		// onOptionsItemSelected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Any other action type leaves the list without an adapter.
		if (actionType.equals("findSimilarTracks")) {
			loadSimilarTracks();
		} else if (actionType.equals("searchForTracks")) {
			loadSearchResults(searchText);
		}

		// Records a screen view only when the shared analytics tracker exists.
		if (MainActivity.tracker != null) {
			MainActivity.tracker.set("&cd", "/FindSimilarTracksActivity");
			MainActivity.tracker.send(MapBuilder.createAppView().build());
		}
	}

	/**
	 * Binds the tracks whose names match aSearchText to the list; the column names and view ids
	 * both come from the database, so their order pairs each column with its view.
	 */
	private void loadSearchResults(String aSearchText) {
		Cursor c1 = MainActivity.positionDatabase.searchForTracksWithName(aSearchText);
		// Columns to display and the views they are bound to
		String[] from = MainActivity.positionDatabase.getPositionColumns();
		Logger.logDebug(logTag, "i createDialogboxSearchForTracks(...)  del 2");
		int[] to = MainActivity.positionDatabase.getViewIds();
		Logger.logDebug(logTag, "i createDialogboxSearchForTracks(...)  del 3");
		TrackCursorAdapter sca = new TrackCursorAdapter(activity, R.layout.row_find_similar_tracks, c1, from, to, 0);
		Logger.logDebug(logTag, "i createDialogboxSearchForTracks(...)  del 4");
		setListAdapter(sca);
	}

	/**
	 * Turns the start points picked by findSimilarTracks into a cursor and shows it with the same
	 * columns and row layout as the search results.
	 */
	private void loadSimilarTracks() {
		ArrayList<TrackPoint> matchList = findSimilarTracks();
		Logger.logDebug(logTag, "i onCreate(...) found " + matchList.size() + " matches for simular positions");
		Logger.logDebug(logTag, "i onCreate(...)  del 10");
		Cursor c = MainActivity.positionDatabase.getPositionsThatMatch(matchList);
		Logger.logDebug(logTag, "i onCreate(...)  del 11");
		// Columns to display and the views they are bound to
		String[] from = MainActivity.positionDatabase.getPositionColumns();
		Logger.logDebug(logTag, "i onCreate(...)  del 12");
		int[] to = MainActivity.positionDatabase.getViewIds();
		Logger.logDebug(logTag, "i onCreate(...)  del 13");
		TrackCursorAdapter sca = new TrackCursorAdapter(activity, R.layout.row_find_similar_tracks, c, from, to, 0);
		Logger.logDebug(logTag, "i onCreate(...)  del 14");
		setListAdapter(sca);
	}

	// Finds tracks that start within 200 meters of the parent track and whose length is between 80 % and 120 % of
	// the parent track's length
	private ArrayList<TrackPoint> findSimilarTracks() {
		// Returns an empty list when the parent's start point, its summary or the track list
		// cannot be found.
		ArrayList<TrackPoint> trackList = MainActivity.positionDatabase.getAllParentPositions();
		ArrayList<TrackPoint> posList = new ArrayList<TrackPoint>();
		TrackPoint parentPosition = MainActivity.positionDatabase.selectPositionById(parentTrackId);

		if (trackList != null && parentPosition != null) {
			Logger.logDebug(logTag, "i findSimilarTracks(...) found " + trackList.size() + " positions");
			Location startLocation = AppUtils.toLocation(parentPosition);
			TrackSummary parentTrackSummary = MainActivity.positionDatabase
					.getTrackSummaryByParentId(parentTrackId);

			if (parentTrackSummary != null) {
				Logger.logDebug(logTag, "i findSimilarTracks(...) found  track summary for parent position");
				// The bounds are truncated to int and compared strictly below: a 1000 m parent
				// gives 800 and 1200, so candidates of exactly 800 m or 1200 m are left out; 1234
				// m gives 987 and 1480.
				int minMeters = (int) (parentTrackSummary.getMeters() * 0.8);
				int maxMeters = (int) (parentTrackSummary.getMeters() * 1.2);

				for (int i = 0; i < trackList.size(); i++) {
					Location tmpLocation = AppUtils.toLocation(trackList.get(i));
					float distance = startLocation.distanceTo(tmpLocation);
					// Distance between start points in meters; a candidate 200 m away or more is
					// skipped before its summary is looked up.
					if (distance < 200.0F) {
						TrackSummary tmpTrackSummary = MainActivity.positionDatabase
								.getTrackSummaryByParentId(trackList.get(i).getIndex());
						if (tmpTrackSummary != null) {
							int totalDistance = tmpTrackSummary.getMeters();

							if (totalDistance > minMeters && totalDistance < maxMeters) {
								posList.add(trackList.get(i));
								Logger.logDebug(logTag, "i findSimilarTracks(...) found  match in track distance");
							}
						}
					}
				}
			}
		}

		return posList;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Logger.logDebug(logTag, "i onListItemClick(...), position: " + position + ", id: " + id);
		// With no action type nothing opens, but the default list handling below still runs.
		if (actionType != null) {
			// Re-runs the name search as a list and takes the element at the tapped position,
			// which assumes searchTracksByNameList returns tracks in the same order as the cursor
			// from searchForTracksWithName.
			if (searchText != null && actionType.equals("searchForTracks")) {
				ArrayList<TrackPoint> posList = MainActivity.positionDatabase
						.searchTracksByNameList(searchText);
				Logger.logDebug(logTag, "i onListItemClick(...), mSearchText: " + searchText
						+ ", posList: " + posList.size());
				TrackPoint pos = posList.get(position);

				if (pos != null) {
					Logger.logDebug(logTag, "i onListItemClick(...), del 3");
					// Select track
						AppUtils.ensureTrackSummary(pos, false);

					Intent intentTrackDetails = new Intent(FindSimilarTracksActivity.activity,
								TrackInfoActivity.class);
					// The id is sent as a string, the same form onCreate here reads
					// "trackParentId" in.
					intentTrackDetails.putExtra("trackParentId", String.valueOf(pos.getIndex()));
					startActivityForResult(intentTrackDetails, 90);

					Logger.logDebug(logTag, "i onListItemClick(...), del 4");
				}
			} else if (actionType.equals("findSimilarTracks")) {
				// Recomputes the similar tracks so the tapped position can be mapped to a track;
				// the list built here must match the one shown.
				ArrayList<TrackPoint> matchList = findSimilarTracks();
				ArrayList<TrackPoint> posList = MainActivity.positionDatabase
						.getPositionsThatMatchAsList(matchList);
				Logger.logDebug(logTag, "i onListItemClick(...), matchList: " + matchList.size()
						+ ", posList: " + posList.size());
				TrackPoint pos = posList.get(position);

				if (pos != null) {
					Logger.logDebug(logTag, "i onListItemClick(...), del 3");
					// Select track
						AppUtils.ensureTrackSummary(pos, false);

					Intent intentTrackDetails = new Intent(FindSimilarTracksActivity.activity,
								TrackInfoActivity.class);
					intentTrackDetails.putExtra("trackParentId", String.valueOf(pos.getIndex()));
					startActivityForResult(intentTrackDetails, 90);
					Logger.logDebug(logTag, "i onListItemClick(...), del 4");
				}
			}
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDebug(logTag, "i onOptionsItemSelected() 1");
		// Handle item selection
		switch (item.getItemId()) {
		// The up arrow closes this screen and returns to whatever opened it.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
