/*
 * Robolectric tests that drive the app from its main screen into the track map screen and check
 * what that screen shows. storeTrack writes a track straight into the shared position database and
 * refreshes the list. openMap clicks the list's first row, follows the started TrackInfoActivity,
 * picks an action bar entry and builds the DisplayTrackMap2 intent that this starts. share presses
 * the screenshot button and unwraps the chooser. Every test calls AppDriver.start first, because
 * these helpers read the static MainActivity.positionDatabase and MainActivity.positionsList.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrackMapTest
{
	/** A track as the recorder leaves it: parent row, points 0.01 degrees (1.1 km) apart, summary. */
	private static void storeTrack(int points, int meters, int seconds)
	{
		DatabaseHelper db = MainActivity.positionDatabase;
		// This is read once, before the loop, so every point and the summary carry the value
		// nextColumnId held before any insert.
		int parentId = DatabaseHelper.nextColumnId;
		Location loc = new Location("gps");
		loc.setLongitude(10.7);
		// One Location object is reused and only its latitude changes, so rows are 0.01 degrees
		// apart; for example, 12 points span 11 steps, about 12.2 km.
		for (int i = 0; i < points; i++)
		{
			loc.setLatitude(59.9 + i * 0.01);
			// Only the first row gets the name "Track" and true as the fourth argument; every
			// later row gets an empty name and true as the fifth.
			db.insertPosition(i == 0 ? "Track" : "", loc, i == 0, i > 0, parentId, false);
		}
		// The summary's meters and seconds come from the arguments, not from the points, so each
		// test picks values that give round figures.
		db.insertTrackSummary(new TrackSummary(parentId, "Track", meters, seconds, 3f, 4, 0, 0, 0, 0));
		// Refreshes the main list so that openMap, which clicks row 0, finds the new track.
		MainActivity.PositionsFragment.updatePositionsList(null);
	}

	/** Opens the first saved track's info screen and picks an entry of its action bar list. */
	private static Activity openMap(MainActivity main, int navigationItem)
	{
		// Clicks row 0 with no view; with a single stored entry, that entry's info screen is the
		// next started activity.
		MainActivity.positionsList.performItemClick(null, 0, 0);
		TrackInfoActivity trackInfo = Robolectric.buildActivity(TrackInfoActivity.class,
			Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		// Choosing a navigation item is what starts the map screen; these tests use 1 for the
		// osmdroid map and 2 for the Google map.
		trackInfo.getActionBar().setSelectedNavigationItem(navigationItem);
		ShadowLooper.idleMainLooper();
		Intent map = Shadows.shadowOf(trackInfo).getNextStartedActivity();
		assertEquals(DisplayTrackMap2.class.getName(), map.getComponent().getClassName());
		return Robolectric.buildActivity(DisplayTrackMap2.class, map).setup().get();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static GoogleMap googleMap(Activity map)
	{
		return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Intent share(Activity map)
	{
		map.findViewById(R.id.takeScreenshot_button_drawPath).performClick();
		// Idling lets work posted to the main looper, such as the stub GoogleMap's snapshot
		// callback, run before the chooser is looked for.
		ShadowLooper.idleMainLooper();
		Intent chooser = Shadows.shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual share intent, and the tests expect that intent's
		// EXTRA_STREAM to be set.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void showInMapDrawsTheTrackWithDistanceTimeAndPace()
	{
		MainActivity main = AppDriver.start(true);
		// 16093 m is 10.00 miles and 4800 s is 1:20:00, so the pace is 80 minutes / 10 miles =
		// 8.0.
		storeTrack(12, 16093, 4800);
		Activity map = openMap(main, 1);

		assertEquals("10.00", text(map, R.id.activity_map_textview_trackingTotalMeters_id));
		assertEquals("1:20:00", text(map, R.id.activity_map_textview_trackingTotalTime_id));
		assertEquals("8.0", text(map, R.id.activity_map_textview_paceTime_id));
		MapView mapView = (MapView) map.findViewById(R.id.drawPathMapview);
		PathOverlay path = (PathOverlay) mapView.getOverlays().get(mapView.getOverlays().size() - 1);
		assertEquals(12, path.getNumberOfPoints());
		// Idling before the projection is read means the pixel check sees the map after its posted
		// layout work has run.
		ShadowLooper.idleMainLooper();
		Point start = mapView.getProjection().toPixels(new GeoPoint(59.9, 10.7), null);
		assertEquals(mapView.getWidth() / 2, start.x, 3);
		assertEquals(mapView.getHeight() / 2, start.y, 3);
		assertNotNull(share(map).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void showInMapWithMarkersUsesTheGoogleMap()
	{
		MainActivity main = AppDriver.start(true);
		// The current fix, not the track, sets the circle's centre, as the 59.95 check shows.
		AppDriver.fix(59.95, 10.75, 10f, 0f, 120);
		storeTrack(12, 12000, 3600);
		Activity map = openMap(main, 2);
		GoogleMap googleMap = googleMap(map);
		assertEquals(59.95, googleMap.circles.get(0).center.latitude, 1e-9);
		assertEquals(24, googleMap.circles.get(0).radius, 0);

		assertEquals("Start", googleMap.markers.get(0).options.title);
		assertEquals("2 miles", googleMap.markers.get(1).options.title);
		assertEquals(4, googleMap.markers.size());
		assertEquals(12, googleMap.polylines.get(0).points.size());
		assertEquals("1:00:00", text(map, R.id.activity_map_textview_trackingTotalTime_id));

		// Item 1 of the map type dialog switches to satellite; the marker count staying at 4 shows
		// the switch does not add a second set.
		map.findViewById(R.id.mapType_button_drawPath).performClick();
		Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
		assertEquals(4, googleMap.markers.size());
		assertNotNull(share(map).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aSinglePositionShowsItsCoordinatesOnly()
	{
		MainActivity main = AppDriver.start(true);
		AppDriver.fix(59.5, 10.25, 10f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		Activity map = openMap(main, 1);

		assertEquals(View.GONE, map.findViewById(R.id.distanceRelativeLayout).getVisibility());
		assertEquals("59.5, 10.25", text(map, R.id.textview_topinfo_drawPath));
		MapView mapView = (MapView) map.findViewById(R.id.drawPathMapview);
		ItemizedIconOverlay<?> marker = (ItemizedIconOverlay<?>) mapView.getOverlays().get(mapView.getOverlays().size() - 1);
		assertEquals(59.5, marker.getItem(0).getPoint().getLatitude(), 1e-6);
	}

	@Test
	public void markersAndPaceFollowTheDistanceUnit()
	{
		MainActivity main = AppDriver.start(true);
		// The unit is written before the map opens; 6 points span 5 steps, about 5.56 km, giving
		// Start plus markers for 1 to 5 km.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("choosenDistanceUnit", "km").commit();
		// 1668 s is 27.8 minutes over 5.56 km, a pace of 5.0 minutes per km.
		storeTrack(6, 5560, 1668);
		Activity map = openMap(main, 2);
		GoogleMap googleMap = googleMap(map);
		assertEquals(6, googleMap.markers.size());
		assertEquals("1 km", googleMap.markers.get(1).options.title);
		assertEquals("5 km", googleMap.markers.get(5).options.title);
		assertEquals("5.0", text(map, R.id.activity_map_textview_paceTime_id));
		assertEquals("Distance (km)", text(map, R.id.activity_map_textview_distanceHeader_id));

		// 5560 m / 1852 = 3.00 nautical miles; openMap clicks row 0 again, so the same track
		// reopens with the new unit and an empty pace field.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("choosenDistanceUnit", "nautical miles").commit();
		map = openMap(main, 2);
		googleMap = googleMap(map);
		assertEquals("1 nautical miles", googleMap.markers.get(1).options.title);
		assertEquals(3, googleMap.markers.size());
		assertEquals("3.00", text(map, R.id.activity_map_textview_trackingTotalMeters_id));
		assertEquals("", text(map, R.id.activity_map_textview_paceTime_id));
	}

	@Test
	public void osmdroidMapTypeIsOfferedToBetaUsersOnly()
	{
		MainActivity main = AppDriver.start(true);
		storeTrack(3, 2224, 600);
		assertEquals(View.GONE, openMap(main, 1).findViewById(R.id.mapType_button_drawPath).getVisibility());

		// This setting is the only change between the two opens, so the map type button's
		// visibility follows isBetaUserId.
		AppUtils.saveBooleanSetting(main, "isBetaUserId", true);
		Activity map = openMap(main, 1);
		map.findViewById(R.id.mapType_button_drawPath).performClick();
		Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(TileSourceFactory.MAPQUESTOSM,
			((MapView) map.findViewById(R.id.drawPathMapview)).getTileProvider().getTileSource());
	}
}
