/*
 * Drives the main screen through AppDriver and reads back what the user would see: stored default
 * preferences, the tabs and pager, dialogs, the save tab's texts and colours, the map, the menu
 * and the positions list. AppDriver.start(false) leads to the GPS-disabled prompt and start(true)
 * to none. AppDriver.fix feeds one location reading. AppDriver.controller holds the running
 * activity, and every test tears it down afterwards. Static fields of MainActivity (activity,
 * positionsList, positionDatabase, locationListener) are read directly, so the tests expect the
 * activity to publish its current state there. A restart inside a test always pauses, stops and
 * destroys the old controller before AppDriver.start builds the next one.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	/**
	 * Reads the text of a TextView on the main screen; if the id belongs to another kind of view
	 * the cast throws ClassCastException.
	 */
	private static String text(MainActivity main, int id)
	{
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Both arguments are string resource ids: the key's text becomes the preference name and the
	 * value's text the stored value, e.g. the speed-unit key with the km/h id.
	 */
	private static void store(MainActivity main, int key, int value)
	{
		AppUtils.savePreferenceString(main, main.getString(key), main.getString(value));
	}

	@After
	public void leave()
	{
		// Runs after every test on whatever controller AppDriver holds last, so a test that
		// restarted the screen only has to leave its newest activity running.
		AppDriver.controller.pause().stop().destroy();
	}

	@Test
	public void firstStartStoresDefaultsOpensTabsAndIntroductionAndAsksForGps()
	{
		MainActivity main = AppDriver.start(false);
		assertEquals("mph", AppUtils.getStringPreference(main, main.getString(R.string.CHOOSEN_SPEED_UNIT_DB_ID)));
		assertEquals("miles", AppUtils.getStringPreference(main, main.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID)));
		// Altitude and coordinates are read straight from the default SharedPreferences with a
		// null default, which proves the values were really written at first start and not just
		// filled in when read.
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(main);
		assertEquals("meters", stored.getString(main.getString(R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID), null));
		assertEquals("decimal", stored.getString(main.getString(R.string.CHOOSEN_COORDINATES_UNIT_DB_ID), null));
		// 40 matches the accuracy at which aFixAtTheAccuracyLimitIsTooCoarseToSave refuses to save
		// and theChosenUnitsAndRatingsShowOnTheSaveTab rates Poor.
		assertEquals(40, AppUtils.getIntPreference(main, main.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID)));
		assertEquals(2, AppUtils.getIntPreference(main, main.getString(R.string.LAST_GPS_MOVEMENT_LIMIT_DB_ID)));

		ActionBar bar = main.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals("SAVE POSITION", bar.getTabAt(0).getText().toString());
		assertEquals("SAVED TRACKS", bar.getTabAt(1).getText().toString());
		assertEquals("OPTIONS", bar.getTabAt(2).getText().toString());
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Selecting the third tab must move the pager to page 2, so tabs and pages stay in step.
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());

		// The introduction starts on this first start; the next test shows that a later start with
		// a saved position skips it.
		assertEquals(IntroInfoScreenSlideActivity.class.getName(),
			shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.GPSIsDiabledThisAppNeed), shadowOf(dialog).getMessage().toString());
		// Declining the GPS prompt leaves the save tab showing its turn-on-GPS button. The looper
		// is idled because the click reaches the dialog's listener through it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.saveFragment_turnOnGPSButton).getVisibility());
	}

	@Test
	public void gpsOnWaitsForAFixAndAStartWithSavedPositionsSkipsTheIntroduction()
	{
		MainActivity main = AppDriver.start(true);
		// Drains the introduction intent so the null check at the end concerns only the second
		// start.
		shadowOf(main).getNextStartedActivity();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Before any reading arrives, the save tab shows the waiting text and progress bar and
		// hides the save button.
		assertEquals(View.VISIBLE, main.findViewById(R.id.saveFragment_textview1_id).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.saveFragment_waiting_for_gps_progressBar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.buttonSave_id).getVisibility());

		// Arguments are latitude, longitude, accuracy in metres, speed in m/s and altitude in
		// metres, as the unit conversions below bear out. The one position saved here gives the
		// next start a saved position.
		AppDriver.fix(59.91273, 10.74609, 10f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		AppDriver.controller.pause().stop().destroy();
		main = AppDriver.start(true);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void eachFixUpdatesTheSaveTab()
	{
		MainActivity main = AppDriver.start(true);
		// Speed 3 m/s becomes 3 × 2.23694 = 6.71 mph, shown as 6.7. Altitude 120.7 is shown in
		// whole metres, 120. Accuracy 30 is rated Fair in yellow.
		AppDriver.fix(59.91273, 10.74609, 30f, 3f, 120.7);

		assertEquals(View.GONE, main.findViewById(R.id.saveFragment_textview1_id).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonSave_id).getVisibility());
		assertEquals("Lat: 59.91273\nLong: 10.74609", text(main, R.id.saveFragment_textview_latLong_id));
		assertEquals("6.7 mph", text(main, R.id.saveFragment_textview_speed_id));
		assertEquals("Altitude: 120 m", text(main, R.id.saveFragment_textview_directionAltitude_id));
		assertEquals("30 m", text(main, R.id.saveFragment_textview_accuracy2_id));
		TextView rating = (TextView) main.findViewById(R.id.saveFragment_textview_gps_signal2_id);
		assertEquals("Fair", rating.getText().toString());
		assertEquals(Color.YELLOW, rating.getCurrentTextColor());

		MapView map = (MapView) main.findViewById(R.id.mapview);
		assertEquals(View.VISIBLE, map.getVisibility());
		// Lays the window out at 480 × 800 so the map has a real size to centre on and for the
		// drag below to act on.
		View screen = main.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);

		// Only the longitude moves, by 0.01 degrees, so the direction reads East. The map
		// recentres within 0.002 degrees, and the first overlay's marker sits at 10.75609 ×
		// 1,000,000 = 10756090 micro-degrees.
		AppDriver.fix(59.91273, 10.75609, 30f, 3f, 120);
		assertEquals("East", text(main, R.id.saveFragment_textview_direction2_id));
		assertEquals("Lat: 59.91273\nLong: 10.75609", text(main, R.id.saveFragment_textview_latLong_id));
		IGeoPoint centre = map.getMapCenter();
		assertEquals(59.91273, centre.getLatitude(), 0.002);
		assertEquals(10.75609, centre.getLongitude(), 0.002);
		ItemizedOverlay<?> marker = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(10756090, marker.getItem(0).getPoint().getLongitudeE6());

		// A finger dragged to the left pans the map east.
		double east = map.getMapCenter().getLongitude();
		long time = SystemClock.uptimeMillis();
		// DOWN at x = 240, then MOVE every 20 px down to x = 100, with the event time rising 20 ms
		// per step: a 140 px drag to the left along y = 150.
		for (int x = 240, action = MotionEvent.ACTION_DOWN; x >= 100; x -= 20, action = MotionEvent.ACTION_MOVE)
		{
			map.dispatchTouchEvent(MotionEvent.obtain(time, time + 240 - x, action, x, 150, 0));
		}
		// UP at x = 100, 200 ms after the DOWN; the centre must then have gained more than 0.001
		// degrees of longitude.
		map.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, 150, 0));
		assertTrue(map.getMapCenter().getLongitude() > east + 0.001);
	}

	@Test
	public void anInstallAtSchemaVersion9IsUpgradedAndKeepsItsPositions()
	{
		// Builds the database as an install at schema version 9 left it, with one parent row,
		// before the app ever opens it. Opening it at start must carry that row through whatever
		// upgrade the app performs.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
			RuntimeEnvironment.getApplication().getDatabasePath("newsArticleDB"), null);
		old.execSQL("CREATE TABLE NewsArticles(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, latitude TEXT, "
			+ "longitude TEXT, date TEXT, dateAsNumber TEXT, altitude TEXT, belongsTo INTEGER, "
			+ "isParent INTEGER DEFAULT 0, speed INTEGER, accuracy INTEGER DEFAULT 0)");
		old.execSQL("CREATE TABLE TrackSummary(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, date TEXT, "
			+ "dateAsNumber TEXT, parentId INTEGER, meters INTEGER DEFAULT 0, time INTEGER DEFAULT 0, "
			+ "avgSpeed REAL DEFAULT 0, maxSpeed INTEGER DEFAULT 0, totalAltitudeDifference INTEGER DEFAULT 0, "
			+ "highestAltitude INTEGER DEFAULT 0, lowestAltitude INTEGER DEFAULT 0)");
		old.execSQL("INSERT INTO NewsArticles(title, latitude, longitude, dateAsNumber, altitude, belongsTo, isParent) "
			+ "VALUES ('Home', '59.9', '10.7', '1700000000000', '120', 0, 1)");
		old.setVersion(9);
		old.close();

		AppDriver.start(true);
		// The single stored position must survive the upgrade and appear in the positions list.
		assertEquals(1, MainActivity.positionsList.getAdapter().getCount());
	}

	@Test
	public void aSecondLaunchAndARecreatedScreenKeepTheScreenAndItsGps()
	{
		MainActivity main = AppDriver.start(true);
		// Launched again while another screen of the app is on top: the duplicate closes at once.
		ActivityController<MainActivity> duplicate = Robolectric.buildActivity(MainActivity.class,
			new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// create() alone is enough for the duplicate to finish. Destroying it must not remove the
		// first activity's location listener, which is checked next.
		shadowOf(duplicate.get()).setIsTaskRoot(false);
		duplicate.create();
		assertTrue(duplicate.get().isFinishing());
		duplicate.destroy();
		assertTrue(shadowOf(AppDriver.locationManager()).getLocationUpdateListeners().contains(MainActivity.locationListener));

		// recreate() replaces the instance. MainActivity.activity must point to the new one, its
		// pager must again hold three pages, and a reading must reach the new screen's text views.
		AppDriver.controller.recreate();
		assertNotSame(main, MainActivity.activity);
		assertEquals(3, ((ViewPager) AppDriver.controller.get().findViewById(R.id.pager)).getAdapter().getCount());
		AppDriver.fix(59.91273, 10.74609, 10f, 0f, 120);
		assertEquals("Lat: 59.91273\nLong: 10.74609", text(AppDriver.controller.get(), R.id.saveFragment_textview_latLong_id));
	}

	@Test
	public void theChosenUnitsAndRatingsShowOnTheSaveTab()
	{
		MainActivity main = AppDriver.start(true);
		// km/h, feet and degrees-minutes-seconds. Latitude 59.91273 gives 0.91273 × 60 = 54.7638',
		// then 0.7638 × 60 = 45.828", printed with four decimals.
		store(main, R.string.CHOOSEN_SPEED_UNIT_DB_ID, R.string.SPEED_AS_KMH_DB_ID);
		store(main, R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID, R.string.ALTITUDE_UNITS_AS_FEET_DB_ID);
		store(main, R.string.CHOOSEN_COORDINATES_UNIT_DB_ID, R.string.COORDINATES_UNITS_AS_DEGREES_DB_ID);
		// 5 m/s × 3.6 = 18 km/h and 100 m × 3.2808 = 328 ft; accuracy 24.9 is rated Good in green.
		AppDriver.fix(59.91273, 10.74609, 24.9f, 5f, 100);
		assertEquals("Lat: 59 54' 45.8280\"\nLong: 10 44' 45.9240\"",
			text(main, R.id.saveFragment_textview_latLong_id));
		assertEquals("18 km/h", text(main, R.id.saveFragment_textview_speed_id));
		assertEquals("Altitude: 328 ft", text(main, R.id.saveFragment_textview_directionAltitude_id));
		TextView rating = (TextView) main.findViewById(R.id.saveFragment_textview_gps_signal2_id);
		assertEquals("Good", rating.getText().toString());
		assertEquals(Color.GREEN, rating.getCurrentTextColor());

		store(main, R.string.CHOOSEN_SPEED_UNIT_DB_ID, R.string.SPEED_AS_KNOT_DB_ID);
		// 5 m/s × 1.94384 = 9.72, shown as 9.7 knots. An altitude of -3 m shows as 0 ft, and
		// accuracy 40 is rated Poor in red.
		AppDriver.fix(59.91373, 10.74609, 40f, 5f, -3);
		assertEquals("9.7 knots", text(main, R.id.saveFragment_textview_speed_id));
		assertEquals("Altitude: 0 ft", text(main, R.id.saveFragment_textview_directionAltitude_id));
		assertEquals("Poor", rating.getText().toString());
		assertEquals(Color.RED, rating.getCurrentTextColor());
	}

	@Test
	public void aFixAtTheAccuracyLimitIsTooCoarseToSave()
	{
		MainActivity main = AppDriver.start(true);
		AppDriver.fix(59.91273, 10.74609, 40f, 0f, 120);
		// The save button shows for this reading, but saving is refused with a toast, and neither
		// the database nor the list gains a row.
		main.findViewById(R.id.buttonSave_id).performClick();
		assertEquals(main.getString(R.string.GpsSignalWeekCantDeterminePosition), ShadowToast.getTextOfLatestToast());
		assertEquals(0, MainActivity.positionDatabase.countPositions());
		assertEquals(0, MainActivity.positionsList.getAdapter().getCount());
	}

	private static void choose(MainActivity main, int title)
	{
		// Builds a fresh menu, lets the activity fill it, and selects every item whose title
		// equals the given string. No match selects nothing, and duplicate titles are all
		// selected.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(main.getString(title)))
			{
				main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}
		}
	}

	@Test
	public void menuOpensAboutAndStatisticsResetsGpsAndBackAsksWhileRecording()
	{
		MainActivity main = AppDriver.start(true);
		// Discards the introduction started on first start, so the next read gives the About
		// screen.
		shadowOf(main).getNextStartedActivity();
		choose(main, R.string.About);
		assertEquals(AboutWebView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		choose(main, R.string.Statistics);
		assertEquals(StatisticsActivity.class.getName(),
			shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// After the GPS signal is reset, a new reading must still reach the save tab.
		choose(main, R.string.ResetGPSSignal);
		AppDriver.fix(59.91273, 10.74609, 10f, 0f, 120);
		assertEquals("Lat: 59.91273\nLong: 10.74609", text(main, R.id.saveFragment_textview_latLong_id));

		// Starts a recording, so Back asks before quitting instead of finishing. The activity
		// stays open until the positive button is pressed and the looper idled.
		main.findViewById(R.id.buttonTrack_id).performClick();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.AreYouSureYouWantToQuit), shadowOf(dialog).getMessage().toString());
		assertFalse(main.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
