/*
 * Hosts three swipeable tabs (a live GPS screen, the list of saved positions and tracks, and an
 * options screen) and keeps the state they share in static fields that the nested fragments and
 * the location listener read directly. onCreate runs initializeValues to fill those fields and
 * write default preferences. It then runs setUpActivity, which builds the pager and tabs, creates
 * the LocationUpdateListener and registers it through initializeGps. Accepted fixes go to
 * SavePositionFragment.updatePosition, which redraws the screen and, while the "trackingNowDbId"
 * preference is "true", appends points under the parent row id held in "trackingParentId". Because
 * tracking state lives in preferences, onStop can hand a running track to GPSTrackingService, and
 * onStart or onCreate stop that service again.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.fentevo.gps.location.saver.gcm.GcmRegistrationStore;
import com.google.android.gcm.GCMRegistrar;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Implements the action bar tab callbacks so that a tapped tab moves the pager. A page listener
 * set in setUpActivity moves the selected tab when the user swipes, so the two directions together
 * keep tab and page in step.
 */
public class MainActivity extends Activity implements ActionBar.TabListener {

	/**
	 * The adapter that provides the fragments for each of the sections.
	 */
	SectionsPagerAdapter sectionsPagerAdapter;

	/**
	 * The reference to this activity. To be used by static methods
	 */
	static Activity activity;
	/**
	 * Set together with activity in initializeValues and read by the static fragment methods and
	 * listeners to look up strings. onResume calls initializeValues again if either field is found
	 * null.
	 */
	static Resources resources;
	/**
	 * Set in initializeValues. Static code below uses these without null checks, so they must be
	 * set before any fragment is created.
	 */
	static DatabaseHelper positionDatabase;

	/**
	 * The reference to the list of positions.
	 */
	static ListView positionsList;
	/**
	 * Created in setUpActivity before initializeGps registers it. onDestroy and the reset menu
	 * item remove it again.
	 */
	public static LocationListener locationListener;
	/**
	 * Obtained in initializeValues only when no track is recording and the service flag is off, so
	 * it can stay null. onDestroy checks it before cancelling its notification.
	 */
	public static NotificationManager notificationManager;
	/**
	 * Analytics tracker fetched at the end of initializeValues. Most event sends in this class
	 * check it for null before using it.
	 */
	public static Tracker tracker;
	/**
	 * Filled from getVersionName, which cuts the package version name at its first space.
	 */
	static String versionName;
	/**
	 * Created in setUpActivity. initializeGps, SavePositionFragment.onStart, the reset menu item
	 * and onDestroy use it to query providers or change the listener registration.
	 */
	private static LocationManager locationManager;
	/**
	 * Taken from AppUtils.isBetaUser in initializeValues and copied into LocationState. It keeps
	 * the import entry in the options, raises the tracking time limit from 6 to 12 hours and lets
	 * the introduction reappear even when positions exist.
	 */
	private static boolean isPremium;
	/**
	 * Holds the background server-registration task from connectToGcm while it runs. onPostExecute
	 * sets it back to null, and onDestroy cancels it if it is still set.
	 */
	private static AsyncTask<Void, Void, Void> gcmTask;
	/**
	 * Refreshed by initializeGps on creation and on every resume. SavePositionFragment.onStart
	 * only asks the provider again while this is false, and the flag decides whether that page
	 * shows the waiting text or the last location.
	 */
	private static boolean isGpsEnabled = false;
	/**
	 * Set from the network provider state in initializeGps; a failing query leaves the earlier
	 * value.
	 */
	static boolean isNetworkEnabled = false;
	/**
	 * Reset to false each time the positions list view is built.
	 */
	static boolean positionsListLoaded = false;

	/**
	 * Background thread from startGpsWaitThread that updates the waiting hint. onDestroy
	 * interrupts it and drops the reference.
	 */
	Thread gpsWaitThread;
	/**
	 * The initial 100 is replaced in initializeValues by the stored setting, or by 2 seconds when
	 * the setting is unset.
	 */
	public static int secondsBetweenGpsUpdates = 100;

	/**
	 * Static, so the receiver is registered at most once per process even if connectToGcm runs for
	 * a new activity instance. onDestroy clears it after unregistering.
	 */
	private static boolean gcmReceiverRegistered = false;
	/**
	 * Index of the selected tab, written by onTabSelected; the fragments only log it.
	 */
	public static int currentTab = 0;
	boolean isFirstRun = true;
	/**
	 * initializeGps shows the GPS-disabled dialog at most once per activity instance.
	 */
	boolean gpsHintShown = false;
	/**
	 * Looked up in setUpActivity only on Honeycomb and later, so it can be null. onTabSelected
	 * checks it before moving it.
	 */
	ViewPager pager;
	/**
	 * The time of the last map redraw.
	 */
	static GregorianCalendar lastUpdateTime;

	/**
	 * Preference screen for the third tab, built from the options_view XML. onCreate attaches one
	 * shared click listener and one shared change listener by key, and removes entries that need
	 * premium or a pass from AppUtils.hasGoogleAccount.
	 */
	public static class OptionsFragment extends PreferenceFragment {
		public String logTag = "SectionFragmentOptions";

		/**
		 * Keeps the view built by PreferenceFragment and only gives it a white background.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Logger.logDebug(logTag, "i onCreateView 1, mCurrentTab:" + MainActivity.currentTab);

			View result = super.onCreateView(inflater, container, savedInstanceState);
			result.setBackgroundColor(getResources().getColor(android.R.color.white));

			return result;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The XML must be loaded before the findPreference calls further down, which are not
			// null-checked except for the version entry.
			addPreferencesFromResource(R.xml.options_view);

			Logger.logDebug(logTag, "i SectionFragmentOptions i onCreate(...) 1");

			// Read once when the fragment is created. Both listeners capture this final value, so
			// they do not see a track started or stopped later until the fragment is created
			// again.
			String isTrackingNowString = AppUtils.getStringPreference(MainActivity.activity, "trackingNowDbId");
			final boolean isTrackingNow = (isTrackingNowString != null && Boolean.valueOf(isTrackingNowString));

			// Dispatches on the preference key. Most entries are refused with a toast while a
			// track records; import, licenses, introduction, premium and the altitude unit are
			// not. For voice feedback, weight and email the analytics event is sent even when the
			// action is refused; for the others it is sent only when the screen or dialog opened.
			Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference target) {
					String targetKey = target.getKey();
					if (targetKey.equals("voiceFeedBackButton")) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						} else {
							startActivity(new Intent(MainActivity.activity, AudioActivity.class));
						}

						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "voiceFeedBackButton", "voiceFeedBackButton", null)
									.set("&sc", "start").build());
						}
					} else if (targetKey.equals("weightButton")) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						} else {
							AppUtils.showWeightDialog(MainActivity.activity);
						}
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "weightButton", "weightButton", null).set("&sc", "start").build());
						}
					} else if (targetKey.equals("sendCoordinatesInEmailButton")) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						} else {
							AppUtils.showSendEmailDialog(resources, MainActivity.activity);
						}
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "sendCoordinatesInEmailButton", "sendCoordinatesInEmailButton", null)
									.set("&sc", "start").build());
						}
					} else if (targetKey.equals("searchButton")) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						} else {
							AppUtils.showSearchTracksDialog(resources, MainActivity.activity);
							if (tracker != null) {
								tracker.send(MapBuilder.createEvent("Options", "searchButton", "searchButton", null).set("&sc", "start").build());
							}
						}
					} else if (targetKey.equals("RateAppButton")) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						} else {
							// Opens the store page for this package through a market URI. When no
							// installed app handles that URI, the ActivityNotFoundException is
							// logged and reported instead of ending the app.
							Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
									+ MainActivity.activity.getPackageName()));
							try {
								startActivity(browseIntent);
							} catch (ActivityNotFoundException anfe) {
								Logger.logErrorAndNotify(logTag,
										"onPreferenceClick, for button rateApp, Got ActivityNotFoundException: " + anfe.getMessage(),
										MainActivity.activity);
							}
							if (tracker != null) {
								tracker.send(MapBuilder.createEvent("Options", "RateAppButton", "RateAppButton", null).set("&sc", "start").build());
							}
						}
					} else if (targetKey.equals("advancedSettingsButton")) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent advancedSettingsIntent = new Intent(MainActivity.activity, AdvancedSettingsActivity.class);
							startActivity(advancedSettingsIntent);
							if (tracker != null) {
								tracker.send(MapBuilder.createEvent("Options", "advancedSettingsButton", "advancedSettingsButton", null)
										.set("&sc", "start").build());
							}
						}
					} else if (targetKey.equals("statisticsButton")) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent statisticsIntent = new Intent(MainActivity.activity, StatisticsActivity.class);
							startActivity(statisticsIntent);
							if (tracker != null) {
								tracker.send(MapBuilder.createEvent("Options", "statisticsButton", "statisticsButton", null)
										.set("&sc", "start").build());
							}
						}
					} else if (targetKey.equals("aboutButton")) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent aboutIntent = new Intent(MainActivity.activity, AboutWebView.class);
							startActivity(aboutIntent);
							if (tracker != null) {
								tracker.send(MapBuilder.createEvent("Options", "aboutButton", "aboutButton", null).set("&sc", "start").build());
							}
						}
					} else if (targetKey.equals("privacyPolicyButton")) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent privacyPolicyIntent = new Intent(MainActivity.activity, PrivacyPolicyWebView.class);
							startActivity(privacyPolicyIntent);
							if (tracker != null) {
								tracker.send(MapBuilder.createEvent("Options", "privacyPolicyButton", "privacyPolicyButton", null)
										.set("&sc", "start").build());
							}
						}
					} else if (targetKey.equals("importFromFileButton")) {
						AppUtils.chooseKmlFileToImport(MainActivity.activity);
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "importFromFileButton", "importFromFileButton", null)
									.set("&sc", "start").build());
						}
					} else if (targetKey.equals("licensesButton")) {
						Intent licensesIntent = new Intent(MainActivity.activity, LicensesActivity.class);
						startActivity(licensesIntent);
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "licensesButton", "licensesButton", null).set("&sc", "start").build());
						}
					} else if (targetKey.equals("introductionButton")) {
						Intent introductionIntent = new Intent(MainActivity.activity, IntroInfoScreenSlideActivity.class);
						startActivity(introductionIntent);
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "introductionButton", "introductionButton", null)
									.set("&sc", "start").build());
						}
					} else if (targetKey.equals("premium")) {
						Intent premiumIntent = new Intent(MainActivity.activity, PremiumActivity.class);
						startActivity(premiumIntent);
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "premium", "premium", null).set("&sc", "start").build());
						}
					} else if (targetKey.equals(resources.getString(R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID))) {
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "chooseAltitudeUnit", "chooseAltitudeUnit", null)
									.set("&sc", "start").build());
						}
					}

					// Returning true reports every click as handled, including keys not matched
					// above.
					return true;
				}
			};

			// Shared by the four unit entries. While tracking it shows a toast but still returns
			// true, so the new value is stored anyway. In every case the entry's summary is
			// replaced by the raw new value.
			Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String key = preference.getKey();
					Logger.logDebug(logTag, "i SectionFragmentOptions i onPreferenceChange(...) 1, i onPreferenceChangeListener for key: "
							+ key + ", newValue: " + newValue);

					// Looks the entry up again by its key; the null check further down guards the
					// summary update.
					Preference changedPreference = findPreference(key);
					if (key.equals(resources.getString(R.string.CHOOSEN_SPEED_UNIT_DB_ID))) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						}
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "speedUnitButton", "speedUnitButton", null).set("&sc", "start").build());
						}
					} else if (key.equals(resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID))) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						}
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "distanceFormatButton", "distanceFormatButton", null)
									.set("&sc", "start").build());
						}
					} else if (key.equals(resources.getString(R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID))) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						}
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "altituteUnitButton", "altituteUnitButton", null)
									.set("&sc", "start").build());
						}
					} else if (key.equals(resources.getString(R.string.CHOOSEN_COORDINATES_UNIT_DB_ID))) {
						if (isTrackingNow) {
							Toast.makeText(MainActivity.activity,
									resources.getString(R.string.ThisOperationIsNotPossibleWhileRecordingATrack),
									Toast.LENGTH_SHORT).show();
						}
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Options", "coordinatesFormatButton", "coordinatesFormatButton", null)
									.set("&sc", "start").build());
						}
					}

					if (changedPreference != null) {
						changedPreference.setSummary(newValue.toString());
					}
					return true;
				}
			};

			Logger.logDebug(logTag, "i SectionFragmentOptions i onCreate(...) 2");

			// The stored values become the initial summaries. initializeValues writes defaults for
			// all four units, so they are normally set before this screen exists.
			String showSpeedUnitAsString = AppUtils.getStringPreference(MainActivity.activity,
					resources.getString(R.string.CHOOSEN_SPEED_UNIT_DB_ID));
			String showDistanceUnitAsString = AppUtils.getStringPreference(MainActivity.activity,
					resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID));
			String showAltitudeUnitAsString = AppUtils.getStringPreference(MainActivity.activity,
					resources.getString(R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID));
			String showCoordinateUnitAsString = AppUtils.getStringPreference(MainActivity.activity,
					resources.getString(R.string.CHOOSEN_COORDINATES_UNIT_DB_ID));
			Logger.logDebug(logTag, "i SectionFragmentOptions i onCreate(...) 3, showDistanceUnitAsString: "
					+ showDistanceUnitAsString);
			// Each findPreference result is used directly, so every key listed here must exist in
			// options_view or onCreate throws a NullPointerException.
			Preference pref = findPreference(resources.getString(R.string.CHOOSEN_SPEED_UNIT_DB_ID));
			pref.setSummary(showSpeedUnitAsString);
			pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
			pref = findPreference(resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID));
			pref.setSummary(showDistanceUnitAsString);
			pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
			pref = findPreference(resources.getString(R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID));
			pref.setSummary(showAltitudeUnitAsString);
			pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
			pref = findPreference(resources.getString(R.string.CHOOSEN_COORDINATES_UNIT_DB_ID));
			pref.setSummary(showCoordinateUnitAsString);
			pref.setOnPreferenceChangeListener(onPreferenceChangeListener);

			// pref still holds the coordinates unit entry assigned just above, so that entry is
			// removed from the units category for users who are neither premium nor pass
			// AppUtils.hasGoogleAccount.
			if (!MainActivity.isPremium && !AppUtils.hasGoogleAccount()) {
				PreferenceCategory category = (PreferenceCategory) findPreference("unitsSettingsPreferenceCategory");
				category.removePreference(pref);
			}

			pref = findPreference("weightButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			pref = findPreference("voiceFeedBackButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			pref = findPreference("sendCoordinatesInEmailButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);

			pref = findPreference("searchButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			// Search uses the same condition as the coordinates entry. Import, below, is stricter
			// and needs premium alone.
			if (!MainActivity.isPremium && !AppUtils.hasGoogleAccount()) {
				PreferenceCategory otherCategory = (PreferenceCategory) findPreference("otherSettingsPreferenceCategory");
				otherCategory.removePreference(pref);
			}

			pref = findPreference("importFromFileButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			if (!MainActivity.isPremium) {
				PreferenceCategory otherCategory = (PreferenceCategory) findPreference("otherSettingsPreferenceCategory");
				otherCategory.removePreference(pref);
			}

			pref = findPreference("RateAppButton");
			// The title is built from two strings plus a question mark rather than taken from the
			// XML.
			pref.setTitle(resources.getString(R.string.Love) + " " + resources.getString(R.string.app_name) + "?");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			pref = findPreference("advancedSettingsButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			pref = findPreference("statisticsButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			pref = findPreference("licensesButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			pref = findPreference("introductionButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			pref = findPreference("aboutButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			pref = findPreference("privacyPolicyButton");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			pref = findPreference("premium");
			pref.setOnPreferenceClickListener(onPreferenceClickListener);
			// Only this entry is null-checked, so the version line may be left out of the XML. Its
			// title gets ": " and the version name from AppUtils appended.
			pref = findPreference("appVersionButton");
			if (pref != null) {
				pref.setTitle(pref.getTitle() + ": " + AppUtils.getVersionName(MainActivity.activity));
			}
		}

		/**
		 * Logs the clicked entry and its screen, then leaves handling to the framework.
		 */
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			Logger.logDebug(logTag, "i onPreferenceTreeClick(...), preference: " + preference.getKey() + ", preferenceScreen: "
					+ preferenceScreen.getKey());
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		@Override
		public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
			Logger.logDebug(logTag, "i setPreferenceScreen(...), preferenceScreen: " + preferenceScreen.getKey());
			super.setPreferenceScreen(preferenceScreen);
		}
	}

	/**
	 * Second tab: a ListView of the rows returned by getParentPositions. Tapping a row opens
	 * TrackInfoActivity for that parent id, and that activity's result can ask this fragment to
	 * delete the parent and its rows.
	 */
	public static class PositionsFragment extends Fragment {
		public static String logTag = "SectionFragmentSavedPositions";

		/**
		 * Rebuilds the list from a fresh getParentPositions cursor with a new TrackCursorAdapter
		 * on each call, instead of refreshing the old adapter. A null argument falls back to the
		 * static positionsList. It is called after every insert or delete in this class, so new
		 * rows appear.
		 */
		public static void updatePositionsList(ListView listView) {
			if (listView == null) {
				listView = MainActivity.positionsList;
			}
			Cursor positionsCursor = positionDatabase.getParentPositions();
			Logger.logDebug(logTag, "i updatePositionsList 1");

			String[] columns = positionDatabase.getPositionColumns();
			Logger.logDebug(logTag, "i updatePositionsList 2");
			// The elapsed milliseconds around adapter creation are only logged.
			long t1 = new GregorianCalendar().getTimeInMillis();
			int[] ids = positionDatabase.getViewIds();
			TrackCursorAdapter positionCursorAdapter = new TrackCursorAdapter(activity, R.layout.row, positionsCursor, columns, ids, 0);
			listView.setAdapter(positionCursorAdapter);
			long t2 = new GregorianCalendar().getTimeInMillis();
			Logger.logDebug(logTag, "i updatePositionsList, 3 time used for PositionCursorAdapter: " + (t2 - t1));
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Logger.logDebug(logTag, "i SectionFragmentSavedPositions-onCreateView 1, mCurrentTab:" + MainActivity.currentTab);
			// The list is created in code with the application context and kept in a static field,
			// so the save and tracking code can refresh it from outside this fragment.
			MainActivity.positionsListLoaded = false;
			MainActivity.positionsList = new ListView(MainActivity.activity.getApplicationContext());

			// Created but never attached to the list
			AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
					Logger.logDebug(logTag, "i onItemLongClick ids:" + arg0.getId() + ", " + view.getId() + ", " + position
							+ ", " + arg3);

					final TrackPoint thisPoint = positionDatabase.getAllPositions().get(position);

					Logger.logDebug(
							logTag,
							"i onItemLongClick ids:" + position + ", " + position + ", "
									+ thisPoint);

					AppUtils.showDeleteDialog(activity, thisPoint, resources.getString(R.string.AreYouSureYouWantToDeleteThis));

					return false;
				}

			};

			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Logger.logDebug(logTag, "i OnItemClickListener ids:" + parent + ", " + view + ", " + position);
					// The list position is used as an index into getAllParentPositions(). This
					// relies on it returning parents in the same order as the
					// getParentPositions() cursor the adapter shows.
					TrackPoint trackPoint = positionDatabase.getAllParentPositions().get(position);
					if (trackPoint != null) {
						// The summary is looked up before ensureTrackSummary runs, and the list is
						// rebuilt after that call only when no summary existed.
						TrackSummary sum = positionDatabase.getTrackSummaryByParentId(trackPoint.getIndex());
						AppUtils.ensureTrackSummary(trackPoint, true);
						if (sum == null) {
							updatePositionsList(positionsList);
						}

						Intent trackInfoIntent = new Intent(activity, TrackInfoActivity.class);
						// TrackInfoActivity gets the parent id as a string under "trackParentId"
						// and is started with request code 90, so its result comes back to
						// onActivityResult below.
						trackInfoIntent.putExtra("trackParentId", String.valueOf(trackPoint.getIndex()));
						startActivityForResult(trackInfoIntent, 90);
					}
				}

			};

			MainActivity.positionsList.setOnItemClickListener(onItemClickListener);

			// The adapter is set before the view is returned, so the list shows rows as soon as
			// the page appears.
			updatePositionsList(positionsList);

			return MainActivity.positionsList;
		}

		@Override
		public void onResume() {
			super.onResume();
			Logger.logDebug(logTag, "i onResume");
		}

		/**
		 * Handles results routed to this fragment. Request code 316 is only logged. Any other
		 * result with data is read for the string extras "parentId" and "delete", and deletion
		 * happens only when "delete" parses as true and a parent id is present.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			Logger.logDebug(logTag, "i onActivityResult(...) i SectionFragmentSavedPositions, del 1, requestCode: " + requestCode
					+ ", resultCode: " + resultCode);
			if (requestCode == 316) {
				Logger.logDebug(logTag, "i onActivityResult(...) i SectionFragmentSavedPositions, del 2a bluetooth, requestCode: "
						+ requestCode + ", resultCode: " + resultCode + ", data: " + data);
				if (resultCode == Activity.RESULT_OK) {
					Logger.logDebug(logTag,
							"i onActivityResult(...) i SectionFragmentSavedPositions, del 2b bluetooth, result OK");
				}
			} else if (data != null) {
				Bundle returnBundle = data.getExtras();
				Logger.logDebug(logTag, "i onActivityResult(...) 2");
				String parentId = returnBundle.getString("parentId");
				String shouldDeleteString = returnBundle.getString("delete");

				boolean shouldDelete = (shouldDeleteString != null && Boolean.valueOf(shouldDeleteString));
				if (shouldDelete && parentId != null) {
					Logger.logDebug(logTag, "i onActivityResult(...) i shouldDelete");
					// Loads every row under the parent. The second argument chooses the order, in
					// the same way updatePosition uses it for its descending list.
					ArrayList<TrackPoint> trackPoints = positionDatabase.selectPositionsByParent("" + parentId, true);
					Logger.logDebug(logTag,
							"i onActivityResult(...) fant " + trackPoints.size() + " posisjoner for parent id " + parentId);
					TrackPoint parentPoint = positionDatabase.getPosition(String.valueOf(parentId));
					// When the query returns exactly one row, the parent fetched by id is removed
					// with deletePosition. Otherwise the whole list goes to deletePositions in one
					// call, for example 50 rows; an empty result also takes that branch. The list
					// is rebuilt afterwards.
					if (trackPoints.size() == 1) {
						positionDatabase.deletePosition(parentPoint);
						Logger.logDebug(logTag,
								"i onActivityResult(...) i shouldDelete, sletter 1 posisjon");
					} else {
						positionDatabase.deletePositions(trackPoints);
						Logger.logDebug(
								logTag,
								"i onActivityResult(...) i shouldDelete, sletter " + trackPoints.size() + " posisjoner");
					}

					updatePositionsList(positionsList);
				}
			}
			// A result code of 90 is only logged; nothing else depends on it.
			if (resultCode == 90) {
				Logger.logDebug(logTag, "i onActivityResult(...) resultCode er 90 !");
			}

			Logger.logDebug(logTag, "i onActivityResult(...) 4");
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	/**
	 * A non-static inner class, so getString in getPageTitle resolves through this activity.
	 * FragmentPagerAdapter asks getItem only for pages it has not created yet and keeps those
	 * fragments in the fragment manager.
	 */
	public class SectionsPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Page 0 is the live GPS screen and page 1 the saved list. Any other index, in practice 2,
		 * gives the options page.
		 */
		@Override
		public Fragment getItem(int position) {
			// Instantiates the fragment for the given page.
			if (position == 0) {
				return new SavePositionFragment();
			} else if (position == 1) {
				return new PositionsFragment();
			} else {
				return new OptionsFragment();
			}
		}

		/**
		 * setUpActivity adds one action bar tab per page, so this count also sets the number of
		 * tabs.
		 */
		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}

		/**
		 * The titles are upper-cased section strings and also serve as tab labels. An index
		 * outside 0 to 2 returns null.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			Logger.logDebug("MainActivity", "i getPageTitle, position:" + position);
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase();
			case 1:
				return getString(R.string.title_section2).toUpperCase();
			case 2:
				return getString(R.string.title_section3).toUpperCase();
			}
			return null;
		}
	}

	/**
	 * First tab. Its methods are static and find views through the activity with findViewById, so
	 * when this layout is not in the activity's view tree the lookups return null and those
	 * updates are skipped. Position data comes from LocationState, which the location listener
	 * fills.
	 */
	public static class SavePositionFragment extends Fragment {

		/**
		 * The last Location object passed to the method updatePosition.
		 */
		public static Location currentLocation = null;
		/**
		 * Map zoom, starting at 17. onZoom stores the level the user picks, so later redraws keep
		 * it.
		 */
		private static int zoomLevel = 17;

		/**
		 * Shows the compass direction of the latest movement.
		 */
		private static void updateDirection() {
			// Bearing in degrees east of true north, from -180 to 180, of the move from the
			// previous fix to the newest one. It stays 0 when either fix is missing, and 0 shows
			// no direction text.
			float kursVektor = 0.0f;
			if (LocationState.lastKnownLocation != null && LocationState.startLocation != null) {
				kursVektor = LocationState.lastKnownLocation.bearingTo(LocationState.startLocation);
			}

			TextView directionTextView = (TextView) activity.findViewById(R.id.saveFragment_textview_direction1_id);
			TextView directionValueTextView = (TextView) activity.findViewById(R.id.saveFragment_textview_direction2_id);

			if (directionTextView != null && directionValueTextView != null) {
				String directionString = "";
				// Examples by sector: 45 gives NorthEast, 90 East, 170 or -170 South, -100 West,
				// -45 NorthWest, and 20 or -20 North. Exactly 30 and -30 count as North, 60 and
				// 120 as East, -60 and -120 as West, and 150 and -150 as South.
				if (kursVektor >= -180.0f && kursVektor <= 180.0f) {
					if (kursVektor <= 30.0f && kursVektor >= -30.0f && kursVektor != 0.0) {
						directionString = resources.getString(R.string.North);
					} else if (kursVektor > 30.0f && kursVektor < 60.0f) {
						directionString = resources.getString(R.string.NorthEast);
					} else if (kursVektor >= 60.f && kursVektor <= 120.0f) {
						directionString = resources.getString(R.string.East);
					} else if (kursVektor > 120.0f && kursVektor < 150.0f) {
						directionString = resources.getString(R.string.SouthEast);
					} else if (kursVektor <= -150.0f || kursVektor >= 150.0f) {
						directionString = resources.getString(R.string.South);
					} else if (kursVektor < -120.0f && kursVektor > -150.0f) {
						directionString = resources.getString(R.string.SouthWest);
					} else if (kursVektor <= -60.0f && kursVektor >= -120.0f) {
						directionString = resources.getString(R.string.West);
					} else if (kursVektor < -30.0f && kursVektor > -60.0f) {
						directionString = resources.getString(R.string.NorthWest);
					}
				}

				directionTextView.setText(resources.getString(R.string.Direction) + ":");
				directionValueTextView.setText(directionString);
			}
		}

		/**
		 * newPrecision is the fix accuracy in whole meters, and smaller is better. Values of 40 or
		 * more show Poor in red, 25 to 39 Fair in yellow, and below 25 Good in green. 40 is also
		 * the default lowest acceptable accuracy written by initializeValues.
		 */
		private static void updateGpsSignal(int newPrecision) {
			// Write literal strings on UI
			TextView gpsSignal1 = (TextView) activity.findViewById(R.id.saveFragment_textview_gps_signal1_id);
			TextView gpsSignal2 = (TextView) activity.findViewById(R.id.saveFragment_textview_gps_signal2_id);
			if (gpsSignal1 != null && gpsSignal2 != null) {
				gpsSignal1.setText(resources.getString(R.string.GPSSignal) + ":");

				// Update textview to have right color and text
				String quality = "";
				int color = Color.GREEN;

				if (newPrecision >= 40) {
					quality = resources.getString(R.string.Poor);
					color = Color.RED;
				} else if (newPrecision < 40 && newPrecision >= 25) {
					quality = resources.getString(R.string.Fair);
					color = Color.YELLOW;
				} else if (newPrecision < 25) {
					quality = resources.getString(R.string.Good);
					color = Color.GREEN;
				}

				gpsSignal2.setText(quality);
				gpsSignal2.setTextColor(color);
			}
		}

		/**
		 * This method updates the UI in the SavePositionFragment to reflect the new GPS information, and saves
		 * track positions while tracking.
		 */
		private static void updatePosition(Location newLocation) {
			Logger.logDebug("SectionFragmentSavePosition", "i updatePosition(...) 1");
			// Both callers pass LocationState.startLocation itself, and the rest of this method
			// reads that field rather than the argument.
			currentLocation = newLocation;
			RelativeLayout startTrackingPanelLayout = (RelativeLayout) activity
					.findViewById(R.id.saveFragment_RelativeLayout_startTracking);
			CheckBox startTrackingCheckBox = (CheckBox) activity
					.findViewById(R.id.saveFragment_startTracking_checkbox_id);
			TextView waitingForGpsTextView = (TextView) activity.findViewById(R.id.saveFragment_textview1_id);
			ProgressBar waitingForGpsProgressBar = (ProgressBar) activity
					.findViewById(R.id.saveFragment_waiting_for_gps_progressBar);
			TextView latitudeLongitudeTextView = (TextView) activity.findViewById(R.id.saveFragment_textview_latLong_id);
			TextView speedTextView = (TextView) activity.findViewById(R.id.saveFragment_textview_speed_id);
			TextView altitudeTextView = (TextView) activity
					.findViewById(R.id.saveFragment_textview_directionAltitude_id);
			TextView precision1TextView = (TextView) activity.findViewById(R.id.saveFragment_textview_accuracy1_id);
			TextView precision2TextView = (TextView) activity.findViewById(R.id.saveFragment_textview_accuracy2_id);
			TextView shortDistanceTextView = (TextView) activity
					.findViewById(R.id.saveFragment_textview_trackingTotalMeters_id);
			TextView shortTimeTextView = (TextView) activity
					.findViewById(R.id.saveFragment_textview_trackingTotalTime_id);
			TextView debugGpsInfoTextView = (TextView) activity
					.findViewById(R.id.saveFragment_textview_tracking_extraInfo_id);
			RelativeLayout mapRelativeLayout = (RelativeLayout) activity.findViewById(R.id.mapRelativeLayout);
			// A fix has arrived, so the button that brings up the GPS disabled dialog is hidden.
			final Button turnOnGpsButton = (Button) activity.findViewById(R.id.saveFragment_turnOnGPSButton);
			if (turnOnGpsButton != null) {
				turnOnGpsButton.setVisibility(View.GONE);
			}
			boolean showMap = AppUtils.getBooleanPreference(activity, resources.getString(R.string.SHOW_MAP_DB_ID));
			AppUtils.getBooleanPreference(activity, resources.getString(R.string.AUTO_PAUSE_DB_ID));
			String distanceUnit = AppUtils.getStringPreference(activity,
					resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID));
			String speedUnit = AppUtils.getStringPreference(activity,
					resources.getString(R.string.CHOOSEN_SPEED_UNIT_DB_ID));

			String isTrackingNowString = AppUtils.getStringPreference(activity, "trackingNowDbId");
			boolean isTrackingNow = (isTrackingNowString != null && Boolean.valueOf(isTrackingNowString));
			// Auto-start: while the start-tracking check box is ticked and no track runs, the
			// first fix more accurate than the stored limit begins a track. The box is unticked
			// first, so the next fix cannot start another track. Example: with a limit of 40, an
			// accuracy of 12 starts the track, while 55 leaves the box ticked to wait for a better
			// fix.
			if (startTrackingCheckBox != null && startTrackingCheckBox.isChecked()) {
				if (!isTrackingNow) {
					int maxAcceptable = AppUtils.getIntPreference(activity,
							resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID));
					if (LocationState.startLocation != null && LocationState.startLocation.getAccuracy() < maxAcceptable) {
						startTrackingCheckBox.setChecked(false);

						String audioSpeechEnabledString = AppUtils.getStringPreference(activity,
								"audioSpeechEnabledId");
						boolean audioSpeechEnabled = (audioSpeechEnabledString != null && Boolean
								.valueOf(audioSpeechEnabledString));
						// The same insert the track button in clickButtonHandler makes: named from
						// the ATrack string, with the same flags and parent id 0.
						MainActivity.positionDatabase.insertPosition(resources.getString(R.string.ATrack),
								LocationState.startLocation, true, false, 0, MainActivity.isPremium);
						if (audioSpeechEnabled) {
							AppUtils.playBackgroundVoice(activity.getBaseContext(), 0L, 0L);
						}

						PositionsFragment.updatePositionsList(positionsList);
						TrackPoint lastInsertedPosition = MainActivity.positionDatabase.getLastInsertedPosition();
						// getLastInsertedPosition() must return the parent row inserted just above.
						// The parent id is saved before the tracking flag, so no reader sees
						// tracking on with an old parent id.
						AppUtils.savePreferenceInt(activity, "trackingParentId", lastInsertedPosition.getIndex());
						AppUtils.savePreferenceString(activity, "trackingNowDbId", "true");
					}
				}
			}
			// Read again because the block above may have just switched tracking on.
			isTrackingNowString = AppUtils.getStringPreference(activity, "trackingNowDbId");
			isTrackingNow = (isTrackingNowString != null && Boolean.valueOf(isTrackingNowString));

			// From here on the screen leaves its waiting state: the start panel, waiting text and
			// spinner are hidden and the map area is shown.
			if (startTrackingPanelLayout != null) {
				startTrackingPanelLayout.setVisibility(View.GONE);
			}

			if (mapRelativeLayout != null) {
				mapRelativeLayout.setVisibility(View.VISIBLE);
			}

			if (waitingForGpsTextView != null) {
				waitingForGpsTextView.setVisibility(View.GONE);
			}

			if (waitingForGpsProgressBar != null) {
				waitingForGpsProgressBar.setVisibility(View.GONE);
			}

			StringBuffer buffer = new StringBuffer();
			// Not null-checked; both callers set LocationState.startLocation before calling. Speed
			// is in meters per second, and Location reports 0 when the fix has none.
			float speed = LocationState.startLocation.getSpeed();

			// The cast truncates, so an accuracy of 24.9 m shows as 24 and counts as Good.
			int newPrecision = (int) LocationState.startLocation.getAccuracy();
			updateGpsSignal(newPrecision);
			updateDirection();

			if (precision1TextView != null && precision2TextView != null) {
				precision1TextView.setText((resources.getString(R.string.Accuracy) + ":"));
				precision2TextView.setText(String.valueOf(newPrecision) + " m");
			}

			buffer = new StringBuffer();
			String coordinateUnit = AppUtils.getStringPreference(activity,
					resources.getString(R.string.CHOOSEN_COORDINATES_UNIT_DB_ID));

			double lat = LocationState.startLocation.getLatitude();
			double lon = LocationState.startLocation.getLongitude();
			String outLat = null;
			String outLon = null;

			// While tracking, coordinates use the degrees format with a true flag, or a decimal
			// format whose precision depends on the length of the latitude text; the longitude
			// reuses the latitude's pattern. Both text lines turn gray.
			if (isTrackingNow) {
				if (coordinateUnit != null
						&& coordinateUnit.equals(resources.getString(R.string.COORDINATES_UNITS_AS_DEGREES_DB_ID))) {
					String latLongAsString = String.valueOf(lat);
					String lonLongAsString = String.valueOf(lon);
					outLat = AppUtils.formatCoordinate(latLongAsString, true);
					outLon = AppUtils.formatCoordinate(lonLongAsString, true);
				} else {
					// Example: latitude 59.912345 gives text of 9 characters, so "%.5f"; 12.25
					// gives 5 characters, so "%.2f"; 5.5 gives 3, so "%.1f". String.format uses
					// the default locale, so the decimal separator may be a comma.
					String latLongAsString = String.valueOf(lat);
					if (latLongAsString != null && latLongAsString.length() > 2) {
						String format = "%.1f";
						if (latLongAsString.length() >= 8) {
							format = "%.5f";
						} else if (latLongAsString.length() >= 4) {
							format = "%.2f";
						}
						outLat = String.format(format, lat);
						outLon = String.format(format, lon);
					}
				}
				buffer.append((resources.getString(R.string.Latitude) + ": " + outLat) + "\n");
				buffer.append(resources.getString(R.string.Longitude) + ": " + outLon);

				if (latitudeLongitudeTextView != null) {
					latitudeLongitudeTextView.setTextColor(Color.GRAY);
				}
				if (altitudeTextView != null) {
					altitudeTextView.setTextColor(Color.GRAY);
				}
			} else {
				// Not null-checked here. initializeValues stores a default coordinate unit
				// whenever none is set.
				if (coordinateUnit.equals(resources.getString(R.string.COORDINATES_UNITS_AS_DEGREES_DB_ID))) {
					String latLongAsString = String.valueOf(lat);
					String lonLongAsString = String.valueOf(lon);
					outLat = AppUtils.formatCoordinate(latLongAsString, false);
					outLon = AppUtils.formatCoordinate(lonLongAsString, false);
				} else {
					// Outside tracking the decimal form is the full double text, so 59.912345
					// stays as it is, under the shorter Lat and Long labels.
					outLat = String.valueOf(lat);
					outLon = String.valueOf(lon);
				}
				buffer.append(resources.getString(R.string.Lat) + ": " + outLat + "\n");
				buffer.append(resources.getString(R.string.Long) + ": " + outLon);
			}
			if (latitudeLongitudeTextView != null) {
				latitudeLongitudeTextView.setText(buffer);
			}
			buffer = new StringBuffer();
			// Km/h is an int and is 0 for zero or negative speed; mph and knots show one decimal.
			// An unknown or null unit leaves the speed text empty.
			if (speedUnit != null) {
				if (speedUnit.equals(resources.getString(R.string.SPEED_AS_KMH_DB_ID))) {
					int value = speed > 0 ? AppUtils.kmhFromMetersPerSec(speed) : 0;
					buffer.append(String.valueOf(value) + " " + resources.getString(R.string.Kmh));
				} else if (speedUnit.equals(resources.getString(R.string.SPEED_AS_MPH_DB_ID))) {
					float value = AppUtils.metersPerSecToMph(speed);
					buffer.append(String.format("%.1f", value) + " " + resources.getString(R.string.Mph));
				} else if (speedUnit.equals(resources.getString(R.string.SPEED_AS_KNOT_DB_ID))) {
					float value = AppUtils.metersPerSecToKnots(speed);
					buffer.append(String.format("%.1f", value) + " " + resources.getString(R.string.Knot));
				}
			}
			if (speedTextView != null) {
				speedTextView.setText(buffer);
			}

			buffer = new StringBuffer();
			boolean useFeet = AppUtils.usesFeet(activity);
			// Altitude goes through TrackPoint.offsetAltitude. Values at or below 0 then become 0
			// and the rest are truncated, and feet are converted from that whole number of meters.
			// Example: 123.7 shows as 123 m.
			double altitudeAsDouble = TrackPoint.offsetAltitude(LocationState.startLocation.getAltitude());
			int altitudeAsInt = 0;
			if (altitudeAsDouble > 0) {
				altitudeAsInt = (int) altitudeAsDouble;
			}
			String altitudeString = altitudeAsInt + " m";
			if (useFeet) {
				altitudeString = AppUtils.metersToFeet(altitudeAsInt) + " " + resources.getString(R.string.feet);
			}

			buffer.append(resources.getString(R.string.Altitude) + ": " + altitudeString);
			if (altitudeTextView != null) {
				altitudeTextView.setText(buffer);
			}

			boolean showDebugGpsInfo = AppUtils.getBooleanPreference(activity,
					resources.getString(R.string.SHOW_EXTRA_GPS_INFO_DB_ID));

			// Once any fix has been shown, the save and record buttons become visible and active.
			Button buttonSave = (Button) activity.findViewById(R.id.buttonSave_id);
			if (buttonSave != null) {
				buttonSave.setActivated(true);
				buttonSave.setVisibility(View.VISIBLE);
			}

			Button recordButton = (Button) activity.findViewById(R.id.buttonTrack_id);
			if (recordButton != null) {
				recordButton.setActivated(true);
				recordButton.setVisibility(View.VISIBLE);
			}

			if (isTrackingNow) {
				showTrackingUi();

				// Only a positive stored id is taken as the running track. Otherwise no totals are
				// updated and no point is stored.
				int trackingParentId = AppUtils.getIntPreference(activity, "trackingParentId");

				if (trackingParentId > 0) {
					// TrackPoint keeps latitude, longitude and altitude as strings. Double.valueOf throws
					// NumberFormatException if one is not numeric.
					TrackPoint point = positionDatabase.getLastPositionOfTrack("" + trackingParentId);

					if (LocationState.startLocation != null && point != null) {
						// A copy of the current fix gets the last stored point's coordinates, so
						// distanceTo gives the meters from that point to the new fix. Example: a
						// point 14 m back gives 14.0, which the storage gate and the debug line
						// use.
						Location lastTrackLocation = new Location(LocationState.startLocation);
						lastTrackLocation.setAltitude(Double.valueOf(point.getAltitudeText()));
						lastTrackLocation.setLongitude(Double.valueOf(point.getLongitude()));
						lastTrackLocation.setLatitude(Double.valueOf(point.getLatitude()));

						float distance = lastTrackLocation.distanceTo(LocationState.startLocation);
						// Both orders are loaded. The descending list gives the point count and
						// the map path, and the ascending one goes to isWithinExpectedMovement.
						ArrayList<TrackPoint> tracksDescOrderList = positionDatabase.selectPositionsByParent("" + trackingParentId,
								true);
						ArrayList<TrackPoint> tracksAscOrderList = positionDatabase.selectPositionsByParent(
								String.valueOf(trackingParentId), false);
						int trackSize = 0;
						GregorianCalendar currentTime = new GregorianCalendar();

						if (tracksDescOrderList.size() > 0) {
							trackSize = tracksDescOrderList.size();
							Logger.logDebug("SectionFragmentSavePosition",
									"i updatePosition(...) tracking 3, tracksDescOrderList.size(): " + trackSize);
						}
						// Totals for the running track come from AppUtils; a missing key leaves 0.
						HashMap<String, Long> stats = AppUtils.findTrackingDistanceAndTime(LocationState.startLocation);
						long timeInSeconds = 0;
						if (stats.containsKey("time")) {
							timeInSeconds = stats.get("time");
						}
						long distanceInMeters = 0;
						if (stats.containsKey("distance")) {
							distanceInMeters = stats.get("distance");
						}
						Logger.logDebug("SectionFragmentSavePosition",
								"i updatePosition(...) 4, timeInSeconds: " + timeInSeconds);

						String time = AppUtils.formatClock(timeInSeconds);

						if (shortDistanceTextView != null && shortTimeTextView != null) {
							int finalTotalDistance = (int) distanceInMeters;
							String totalDistanceText = "0";
							// Totals are formatted as miles, as nautical miles or, for any other
							// set unit, as kilometers. A null unit leaves "0".
							if (distanceUnit != null) {
								if (distanceUnit.equals(resources.getString(R.string.DISTANCE_UNITS_AS_MILES_DB_ID))) {
									totalDistanceText = AppUtils.formatMilesFromMeters(finalTotalDistance);
								}
								else if (distanceUnit.equals(resources.getString(R.string.DISTANCE_UNITS_AS_NAUTICAL_MILES_DB_ID))) {
									totalDistanceText = AppUtils.formatNauticalMiles(finalTotalDistance);
								}
								else {
									totalDistanceText = AppUtils.formatKilometersFromMeters(finalTotalDistance);
								}
							}
							shortDistanceTextView.setText(totalDistanceText);

							shortTimeTextView.setText(time);

							// The debug preference chooses between the point count alone and a
							// line with the count, the meters to the last point, the total meters
							// and the bearing.
							String pointCountText = "#: " + trackSize + "";
							if (debugGpsInfoTextView != null) {
								float direction = 0.0f;
								if (LocationState.lastKnownLocation != null && LocationState.startLocation != null) {
									direction = LocationState.lastKnownLocation.bearingTo(LocationState.startLocation);
								}

								String extraDebugString = "#: " + trackSize + ", last: " + (int) (distance) + ", total:" +
										finalTotalDistance + ", direction: " + (int) (direction);
								debugGpsInfoTextView.setText((showDebugGpsInfo ? extraDebugString : pointCountText));
							}
						}

						// Stop tracking after 6 hours, or 12 hours for premium users and users with a Google account
						if (!isPremium && !AppUtils.hasGoogleAccount()) {
							if (timeInSeconds > 21600L) {
								AppUtils.stopTracking(trackingParentId);
							}
						}
						else if (timeInSeconds > 43200L) {
							AppUtils.stopTracking(trackingParentId);
						}
						// Storage gate; every part must pass. The parts are: shouldSavePosition on
						// the distance from the last stored point and on speed,
						// isWithinExpectedMovement against the track so far and the highest speed
						// seen, accuracy below the limit, speed above 1 m/s and altitude below
						// 10000 m. Example: a fix with 8 m accuracy at 3.2 m/s, 14 m on, is stored
						// if both AppUtils checks pass; one at 0.8 m/s is not.
						if (AppUtils.shouldSavePosition(distance, LocationState.startLocation.getSpeed())) {
							boolean isExpectedMovement = AppUtils.isWithinExpectedMovement(tracksAscOrderList,
									LocationState.maxSpeed, currentTime,
									LocationState.startLocation);
							int maxAcceptable = AppUtils.getIntPreference(activity, resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID));
							if (LocationState.startLocation.getAccuracy() < maxAcceptable && isExpectedMovement) {
								if (LocationState.startLocation.getSpeed() > 1 && LocationState.startLocation.getAltitude() < 10000) {
									// Stored under trackingParentId with an empty name, unlike the
									// named row that began the track.
									positionDatabase.insertPosition("", LocationState.startLocation, false, true, trackingParentId,
											MainActivity.isPremium);
									LocationState.lastFixTime = new GregorianCalendar();

									// LocationState.maxSpeed only ever increases here. It keeps
									// the highest speed in m/s stored so far, starting from 5.0
									// set in initializeValues, and is passed to
									// isWithinExpectedMovement on later fixes.
									if (LocationState.startLocation.getSpeed() > LocationState.maxSpeed) {
										LocationState.maxSpeed = LocationState.startLocation.getSpeed();
									}

									String audioSpeechEnabledString = AppUtils.getStringPreference(activity,
											"audioSpeechEnabledId");
									boolean audioSpeechEnabled = (audioSpeechEnabledString != null && Boolean
											.valueOf(audioSpeechEnabledString));
									if (audioSpeechEnabled) {
										AppUtils.playBackgroundVoice(activity.getBaseContext(), distanceInMeters,
												timeInSeconds);
									}
									boolean printStatsGA = false;
									// Milestone events fire at trackSize 10, 100, 300, 600, 1000
									// and 1500. trackSize was counted before this insert, so 10
									// means the eleventh row is being added.
									if (trackSize == 10) {
										printStatsGA = true;
									}
									else if (trackSize == 100) {
										printStatsGA = true;
									}
									else if (trackSize == 300) {
										printStatsGA = true;
									}
									else if (trackSize == 600) {
										printStatsGA = true;
									}
									else if (trackSize == 1000) {
										printStatsGA = true;
									}
									else if (trackSize == 1500) {
										printStatsGA = true;
									}

									if (printStatsGA) {
										tracker.send(MapBuilder.createEvent("Tracking is running",
												"Tracking is running-" + trackSize,
												"Tracking is running-main-" + trackSize,
												Long.valueOf(trackSize)).set("&sc", "start").build());
									}
									PositionsFragment.updatePositionsList(positionsList);
								}
							}
							// The path drawn uses the list loaded before this insert, so the
							// newest point appears on a later redraw. Drawing here also happens
							// only when shouldSavePosition passed.
							if (showMap) {
								prepareMarkersOnMap(tracksDescOrderList);
							}
						}
					}
				}
			}
			else { // not tracking...
				// Without a track, only the position marker is drawn.
				if (showMap) {
					prepareMarkersOnMap(null);
				}
			}

			if (isNetworkEnabled) {
			}
		}

		/**
		 * Hidden on screens whose SCREEN_SIZE resource reads "small". Each call installs a new map
		 * listener that captures this list, so zooming redraws with the latest one. Redraws from
		 * zooming also go through the ten-second limit in isTimeToUpdate.
		 */
		private static void prepareMarkersOnMap(final ArrayList<TrackPoint> orderList) {
			final MapView mapView = (MapView) activity.findViewById(R.id.mapview);
			String smallScreenString = resources.getString(R.string.SCREEN_SIZE);
			Logger.logDebug("SectionFragmentSavePosition", "i prepareMarkersOnMap(...) 1, SCREEN_SIZE: "
					+ smallScreenString);
			boolean isSmallScreen = "small".equalsIgnoreCase(smallScreenString);

			if (mapView != null && !isSmallScreen) {
				mapView.setVisibility(View.VISIBLE);

				mapView.setMapListener(new org.osmdroid.events.MapListener() {

					@Override
					public boolean onScroll(org.osmdroid.events.ScrollEvent paramScrollEvent) {
						Logger.logDebug("SectionFragmentSavePosition", "i onScroll(...) i  drawPathOnMap(), ScrollEvent.x:"
								+ paramScrollEvent.getX() / 100000.0 + ", ScrollEvent.y: "
								+ paramScrollEvent.getY() / 100000.0);
						return false;
					}

					@Override
					public boolean onZoom(org.osmdroid.events.ZoomEvent event) {
						Logger.logDebug("SectionFragmentSavePosition", "i onZoom(...) i  drawPathOnMap(), ZoomEvent:"
								+ event.getZoomLevel());
						// Stored so that the next redraw keeps the chosen level.
						zoomLevel = event.getZoomLevel();
						drawPathOnMap(orderList);
						return false;
					}
				});

				drawPathOnMap(orderList);
			}
		}

		/**
		 * Redraws at most once per ten seconds, through isTimeToUpdate. All overlays are cleared
		 * first so old paths and markers do not pile up. The map is then centered on the current
		 * fix at zoomLevel, a red path is drawn through the list and a marker is placed at the
		 * fix.
		 */
		private static void drawPathOnMap(ArrayList<TrackPoint> orderList) {
			Location location = LocationState.startLocation;
			if (location != null && activity != null) {
				MapView mapView = (MapView) activity.findViewById(R.id.mapview);
				if (mapView != null && isTimeToUpdate()) {
					mapView.getOverlays().clear();

					mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK);
					mapView.setBuiltInZoomControls(true);
					mapView.setMultiTouchControls(true);
					org.osmdroid.api.IMapController mapController = mapView.getController();

					GeoPoint point = new GeoPoint(location);

					if (mapController != null) {
						mapController.setZoom(zoomLevel);
						mapController.setCenter(point);
					}

					if (orderList != null && orderList.size() > 0) {
						org.osmdroid.views.overlay.PathOverlay polyline = new org.osmdroid.views.overlay.PathOverlay(Color.RED, activity);
						for (int i = 0; i < orderList.size(); i++) {
							// Coordinates are stored as text and parsed here; text that is not a
							// number throws NumberFormatException.
							GeoPoint geoPoint = new GeoPoint(Double.valueOf(orderList.get(i).getLatitude()).doubleValue(),
									Double.valueOf(orderList.get(i).getLongitude()).doubleValue());
							// With the descending list, index 0 is the latest stored point, so the
							// view is re-centered there instead of on the current fix.
							if (i == 0 && mapController != null) {
								mapController.setCenter(geoPoint);
							}
							polyline.addPoint(geoPoint);
						}
						mapView.getOverlays().add(polyline);
					}
					org.osmdroid.views.overlay.OverlayItem overlayItem = new org.osmdroid.views.overlay.OverlayItem(
							"My Location", "My Location", point);
					ArrayList<org.osmdroid.views.overlay.OverlayItem> arrayList = new ArrayList<org.osmdroid.views.overlay.OverlayItem>();
					arrayList.add(overlayItem);
					org.osmdroid.DefaultResourceProxyImpl resourceProxy = new org.osmdroid.DefaultResourceProxyImpl(activity);
					PositionOverlay anotherItemizedIconOverlay = new PositionOverlay(
							arrayList, null, resourceProxy);
					mapView.getOverlays().add(anotherItemizedIconOverlay);
				}
			}
		}

		/**
		 * isGpsEnabled is queried again only while it is false, and exceptions from the query are
		 * ignored. When the waiting state does not apply, any known location is drawn at once,
		 * such as the network location that initializeGps copied into startLocation.
		 */
		@Override
		public void onStart() {
			super.onStart();
			Logger.logDebug("SectionFragmentSavePosition", "in SectionFragmentSavePosition i onStart() 1");

			if (!isGpsEnabled) {
				try {
					isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception ex) {
				}
			}
			String isTrackingNowString = AppUtils.getStringPreference(activity, "trackingNowDbId");
			boolean isTrackingNow = (isTrackingNowString != null && Boolean.valueOf(isTrackingNowString));

			Logger.logDebug("SectionFragmentSavePosition", "in SectionFragmentSavePosition i onStart(), isGPsEnabled: "
					+ isGpsEnabled + ", isTrackingNow: " + isTrackingNow + ", mFirstInTrackLocation: "
					+ LocationState.firstLocation);
			// firstLocation is set by the listener on the first fix and cleared in onDestroy, so
			// null means no fix yet for this activity. The waiting text only shows when GPS is on,
			// no fix has come, and no track is recording.
			if (isGpsEnabled && LocationState.firstLocation == null && !isTrackingNow) {
				// Show loading message until location is determined...
				TextView waitingForGpsTextView = (TextView) activity.findViewById(R.id.saveFragment_textview1_id);
				ProgressBar waitingForGpsProgressBar = (ProgressBar) activity
						.findViewById(R.id.saveFragment_waiting_for_gps_progressBar);
				Button turnOnGpsButton = (Button) activity.findViewById(R.id.saveFragment_turnOnGPSButton);
				if (waitingForGpsTextView != null) {
					waitingForGpsTextView.setVisibility(View.VISIBLE);
				}
				if (waitingForGpsProgressBar != null) {
					waitingForGpsProgressBar.setVisibility(View.VISIBLE);
				}
				if (turnOnGpsButton != null) {
					turnOnGpsButton.setVisibility(View.GONE);
				}
			} else if (isGpsEnabled && LocationState.startLocation != null) {
				updatePosition(LocationState.startLocation);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Logger.logDebug("SectionFragmentSavePosition", "in onCreateView 1, SectionFragmentSavePosition, mCurrentTab:"
					+ MainActivity.currentTab);
			// Inflates with the activity's inflater rather than the one passed in, and with no
			// parent view.
			return activity.getLayoutInflater().inflate(R.layout.register_gps_position_view, null);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Logger.logDebug("SectionFragmentSavePosition", "i onCreate(...) in SectionFragmentSavePosition");
		}
	}

	/**
	 * Registered by connectToGcm for the DISPLAY_GCM_MESSAGE action. Only users for whom
	 * AppUtils.isBetaUser is true see the stored message as a dialog; for others it stays in
	 * settings.
	 */
	private static final BroadcastReceiver gcmMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logDebug("MainActivity", "i onReceive(...) 1");
			if (AppUtils.isBetaUser()) {
				Logger.logDebug("MainActivity", "i onReceive(...) 2 betabruker");
				showGcmMessageDialog();
			}
		}
	};

	/**
	 * Copies the title, message and update extras of a GCM intent into settings, where
	 * showGcmMessageDialog reads them. The update key is spelled the same way in both methods, and
	 * renaming it in only one place loses the Update button.
	 */
	public static void saveGcmMessage(final Context context, final Intent intent) {
		Logger.logDebug("MainActivity", "i setGcmMessage(...) 1");
		String title = intent.getExtras().getString("title");
		Logger.logDebug("MainActivity", "i setGcmMessage(...) 2");
		String message = intent.getExtras().getString("message");
		String update = intent.getExtras().getString("update");
		Logger.logDebug("MainActivity", "i setGcmMessage(...) 3");

		AppUtils.saveStringSetting(context, "gcmMessage_title", title);
		Logger.logDebug("MainActivity", "i setGcmMessage(...) 4");
		AppUtils.saveStringSetting(context, "gcmMessage_message", message);
		AppUtils.saveStringSetting(context, "gcmMessage_updaye", update);
		Logger.logDebug("MainActivity", "i setGcmMessage(...) 5");

	}

	/**
	 * Builds a dialog from the stored message. Title and message are set only when not empty. An
	 * Ok button is used when no update text is stored; otherwise an Update button opens the store
	 * page. The stored fields and the waiting flag are cleared before show, so each message
	 * appears once.
	 */
	private static void showGcmMessageDialog() {
		Logger.logDebug("MainActivity", "i createDialogShowsGcmMessage(...) 1");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		Context context = activity.getApplicationContext();

		Logger.logDebug("MainActivity", "i createDialogShowsGcmMessage(...) 2");
		String title = AppUtils.getStringSetting(context, "gcmMessage_title");
		Logger.logDebug("MainActivity", "i createDialogShowsGcmMessage(...) 3");
		String message = AppUtils.getStringSetting(context, "gcmMessage_message");
		String update = AppUtils.getStringSetting(context, "gcmMessage_updaye");

		if (title != null && title.length() > 0) {
			Logger.logDebug("MainActivity", "i createDialogShowsGcmMessage(...) title er ikke tom");
			builder.setTitle(title);
		}

		if (message != null && message.length() > 0) {
			builder.setMessage(message);
		}
		if (update == null || update.length() == 0) {
			Logger.logDebug("MainActivity", "i createDialogShowsGcmMessage(...) update er tom");
			builder.setPositiveButton((activity.getResources().getString(R.string.Ok)), null);
		} else {
			builder.setPositiveButton((activity.getResources().getString(R.string.Update)), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Logger.logDebug("MainActivity", "i createDialogShowsGcmMessage(...) onclick");
					final String appPackageName = activity.getPackageName();
					Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
					try {
						activity.startActivity(browseIntent);
					} catch (ActivityNotFoundException anfe) {
						Logger.logErrorAndNotify("MainActivity", "createDialogShowGcmMessage(...), Got ActivityNotFoundException: " + anfe.getMessage(), activity);
					}
				}
			});
		}

		// Add the buttons
		builder.setNegativeButton((activity.getResources().getString(R.string.Cancel)), null);
		AppUtils.saveStringSetting(context, "gcmMessage_waiting", "false");
		AppUtils.saveStringSetting(context, "gcmMessage_title", null);
		AppUtils.saveStringSetting(context, "gcmMessage_message", null);
		AppUtils.saveStringSetting(context, "gcmMessage_updaye", null);
		builder.show();
	}

	/**
	 * isCreate only controls the analytics event. The provider checks run inside try blocks, so a
	 * failing query keeps each flag's earlier value. The last network location seeds startLocation
	 * before any GPS fix. GPS updates are then requested with a 1000 ms minimum interval and a 1 m
	 * minimum distance. Called from setUpActivity and again from every onResume.
	 */
	private void initializeGps(boolean isCreate) {
		Logger.logDebug("MainActivity", "i initializeGps()");
		try {
			isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			// No provider
		}
		try {
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			// No provider
		}

		if (locationManager != null) {
			Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (networkLocation != null) {
				LocationState.startLocation = networkLocation;
			}
		}

		if (isGpsEnabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0f, locationListener);

			String isTrackingNowString = AppUtils.getStringPreference(activity, "trackingNowDbId");
			boolean isTrackingNow = (isTrackingNowString != null && Boolean.valueOf(isTrackingNowString));

			// The hint thread starts only when not even a network location exists and no track
			// records.
			if (LocationState.startLocation == null && !isTrackingNow) {
				startGpsWaitThread();
			}

			if (tracker != null && isCreate) {
				// analytics: GPS is on
				tracker.send(MapBuilder.createEvent("GPS is enabled at start", "GPS is enabled at start", "in initializeGps(...)", null)
						.set("&sc", "start").build());
			}
		} else if (!gpsHintShown) {
			gpsHintShown = true; // to avoid prompting twice...
			AppUtils.showGpsDisabledDialog(resources, activity);
		}
	}

	/**
	 * Fills the static fields for the new instance, resets the LocationState values and writes
	 * defaults for unset preferences; a negative int from getIntPreference is treated as unset.
	 * The parameter, together with the service flag, only decides whether trackingNowDbId is reset
	 * to "false".
	 */
	private void initializeValues(boolean isTrackingNow) {
		Logger.logDebug("MainActivity", "i initializeValues() 1, isTracking: " + isTrackingNow);
		activity = this;
		resources = getResources();
		// A new DatabaseHelper is created on every call, replacing the static one.
		positionDatabase = new DatabaseHelper(this);
		versionName = getVersionName();
		isPremium = AppUtils.isBetaUser();

		// The highest stored speed starts again at 5 m/s on each initialization.
		LocationState.maxSpeed = 5.0f;
		LocationState.resources = MainActivity.resources;
		LocationState.isPremium = isPremium;
		LocationState.emailAttachmentsPending = false;

		// A track running in the background service is recognised through this flag, which onStop
		// sets, so the tracking flag is not reset below.
		String isTrackServiceRunningString = AppUtils.getStringPreference(MainActivity.activity,
				"statusTrackingServiceRunning");
		boolean isTrackServiceRunning = (isTrackServiceRunningString != null && Boolean.valueOf(isTrackServiceRunningString));
		Logger.logDebug("MainActivity", "i initializeValues() is tracking service running: " + isTrackServiceRunning);

		LocationState.minDistance = 2.0f;
		int minDistanceFromSettings = AppUtils.getIntPreference(
				this,
				resources.getString(R.string.LAST_GPS_MOVEMENT_LIMIT_DB_ID));

		// Zero is accepted as a stored limit; only a negative value falls back to 2 m.
		if (minDistanceFromSettings >= 0) {
			LocationState.minDistance = minDistanceFromSettings;
		} else {
			// Default: Move 2 meters
			AppUtils.savePreferenceString(
					activity,
					resources.getString(R.string.LAST_GPS_MOVEMENT_LIMIT_DB_ID),
					"2");
		}
		Logger.logDebug("MainActivity", "i initializeValues() 5");
		secondsBetweenGpsUpdates = 2;
		int secondsBetweenGpsUpdatesFromSettings = AppUtils.getIntPreference(
				this,
				resources.getString(R.string.SECONDS_BETWEEN_GPS_UPDATE_DB_ID));

		// The same pattern: the setting wins when it is zero or more, and otherwise 2 seconds is
		// used and saved.
		if (secondsBetweenGpsUpdatesFromSettings >= 0) {
			secondsBetweenGpsUpdates = secondsBetweenGpsUpdatesFromSettings;
		} else {
			// Default: update gps signal every 2nd second
			AppUtils.savePreferenceInt(activity, resources.getString(R.string.SECONDS_BETWEEN_GPS_UPDATE_DB_ID), 2);
		}

		// Default: lowest acceptable GPS accuracy is 40 meters
		int signalStrengthFromSettings = AppUtils.getIntPreference(
				this,
				resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID));
		// Only the default is written here; code that needs the limit reads the preference each
		// time.
		if (signalStrengthFromSettings < 0) {
			AppUtils.savePreferenceInt(
					activity,
					resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID),
					40);
		}
		Logger.logDebug("MainActivity", "i initializeValues() 7");
		String speedUnitInDbOrNull = AppUtils.getStringPreference(activity,
				resources.getString(R.string.CHOOSEN_SPEED_UNIT_DB_ID));
		// The default units, used when none is stored, are mph, miles, meters and decimal
		// coordinates. updatePosition depends on the coordinate unit being set.
		if (speedUnitInDbOrNull == null || speedUnitInDbOrNull.length() == 0) {
			AppUtils.savePreferenceString(activity, resources.getString(R.string.CHOOSEN_SPEED_UNIT_DB_ID),
					resources.getString(R.string.SPEED_AS_MPH_DB_ID));
		}

		String distanceUnitInDbOrNull = AppUtils.getStringPreference(activity,
				resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID));
		if (distanceUnitInDbOrNull == null || distanceUnitInDbOrNull.length() == 0) {
			AppUtils.savePreferenceString(activity, resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID),
					resources.getString(R.string.DISTANCE_UNITS_AS_MILES_DB_ID));
		}

		String altitudeUnitInDbOrNull = AppUtils.getStringPreference(activity,
				resources.getString(R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID));
		if (altitudeUnitInDbOrNull == null || altitudeUnitInDbOrNull.length() == 0) {
			AppUtils.savePreferenceString(activity, resources.getString(R.string.CHOOSEN_ALTITUDE_UNIT_DB_ID),
					resources.getString(R.string.ALTITUDE_UNITS_AS_METERS_DB_ID));
		}

		String coordinateUnitInDbOrNull = AppUtils.getStringPreference(activity,
				resources.getString(R.string.CHOOSEN_COORDINATES_UNIT_DB_ID));
		if (coordinateUnitInDbOrNull == null || coordinateUnitInDbOrNull.length() == 0) {
			AppUtils.savePreferenceString(activity, resources.getString(R.string.CHOOSEN_COORDINATES_UNIT_DB_ID),
					resources.getString(R.string.COORDINATES_UNITS_AS_DECIMAL_DB_ID));
		}

		int mapTypeInDb = AppUtils.getIntPreference(activity, "choosenMapTypeDbId");

		// 4011 is written as the map type only when none is stored.
		if (mapTypeInDb < 0) {
			AppUtils.savePreferenceInt(activity, "choosenMapTypeDbId", 4011);
		}

		// Outside a restored or background track, the tracking flag is forced to "false", so a
		// flag left from an earlier run does not count as a running track.
		if (!isTrackingNow && !isTrackServiceRunning) {
			AppUtils.savePreferenceString(activity, "trackingNowDbId", "false");

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		// The spoken-distance counter restarts at 0 on each initialization, and the trigger
		// defaults to 1000 when unset.
		AppUtils.savePreferenceInt(activity, "lastSpeechAudioInMetersDbId", 0);
		int audioSpeechChoosenDistanceTrigger = AppUtils.getIntPreference(activity, "audioSpeechChoosenDistanceTriggerId");

		if (audioSpeechChoosenDistanceTrigger < 0) {
			AppUtils.savePreferenceInt(activity, "audioSpeechChoosenDistanceTriggerId", 1000);
		}

		int introductionsSlidesLastShownTimeInMinutes = AppUtils.getIntPreference(activity, "introductionSlidesLastShownTimeId");

		// Values at or below 0, including unset, become 0, which onCreate reads as never shown.
		if (introductionsSlidesLastShownTimeInMinutes <= 0) {
			Logger.logDebug("MainActivity", "i initializeValues() 8, setting introductionsSlidesLastShownTimeInMinutes to 0");
			AppUtils.savePreferenceInt(activity, "introductionSlidesLastShownTimeId", 0);
		}
		// The tracker is fetched last; nothing earlier in this method sends events.
		tracker = EasyTracker.getInstance(this);
	}

	/**
	 * Must run after setContentView, because it looks up the pager. The location manager and
	 * listener are created before initializeGps registers the listener.
	 */
	private void setUpActivity() {
		Logger.logDebug("MainActivity", "doOnCreateStuff(...) 1");
		// Create the adapter that will return a SavePositionFragment, a PositionsFragment
		// and an OptionsFragment for each of the 3 sections
		sectionsPagerAdapter = new SectionsPagerAdapter(activity.getFragmentManager());

		// Set up the action bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final ActionBar actionBar = activity.getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			// Set up the ViewPager with the sections adapter.
			pager = (ViewPager) activity.findViewById(R.id.pager);
			if (pager != null) {
				pager.setAdapter(sectionsPagerAdapter);
				// Together with onTabSelected, this keeps the pager and the tab in step from
				// either side.
				pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between different sections, select the corresponding tab.
						actionBar.setSelectedNavigationItem(position);
					}
				});
			}
			// For each of the sections in the app, add a tab to the action bar.
			if (sectionsPagerAdapter != null) {
				// One tab per page, labeled by getPageTitle. The first tab added becomes selected,
				// which calls onTabSelected.
				for (int i = 0; i < sectionsPagerAdapter.getCount(); i++) {
					actionBar.addTab(actionBar.newTab().setText(sectionsPagerAdapter.getPageTitle(i))
							.setTabListener(MainActivity.this));
				}
			}
		}

		if (activity != null && activity.getIntent() != null && activity.getIntent().getExtras() != null) {
			// The "message" extra of the starting intent is only logged.
			String gcmMessage = activity.getIntent().getExtras().getString("message");
			if (gcmMessage != null) {
				Logger.logDebug("MainActivity", "i onCreate, getting gcm message:" + gcmMessage);
			}
		}

		String isGcmMessageWaiting = AppUtils.getStringPreference(activity, "gcmMessage_waiting");

		Logger.logDebug("MainActivity", "i onCreate, isGcmMessageWaiting:" + isGcmMessageWaiting);
		// A message marked as waiting in settings is shown on startup.
		if (isGcmMessageWaiting != null && Boolean.valueOf(isGcmMessageWaiting)) {
			showGcmMessageDialog();
		}

		// The manager and the listener must exist before initializeGps, which registers the
		// listener.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		locationListener = new LocationUpdateListener();

		Logger.logDebug("MainActivity", "doOnCreateStuff(...) 2");
		initializeGps(true);

		connectToGcm();

		// Sends the "/Main" screen view after setup.
		if (tracker != null) {
			tracker.set("&cd", "/Main");
			tracker.send(MapBuilder.createAppView().build());
		}
		Logger.logDebug("MainActivity", "doOnCreateStuff(...) - end");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this is not the task root, a launcher start finishes at once, so the launcher does
		// not add a second copy on top of the task. Otherwise the saved-state strings
		// "isTrackingNow" and "MainActivityRunning", which default to "false", decide which setup
		// block runs. On a fresh start the first block sets activity to this, so the second is
		// skipped.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
					&& action.equals(Intent.ACTION_MAIN)) {
				Logger.logDebug("MainActivity",
						"onCreate(...): Main Activity is not the root.  Finishing Main Activity instead of launching.");
				finish();
				return;
			}
		}
		String isTrackingNowString = "";
		String mainActivityRunningString = "";
		if (savedInstanceState != null) {
			isTrackingNowString = savedInstanceState.getString("isTrackingNow", "false");
			mainActivityRunningString = savedInstanceState.getString("MainActivityRunning", "false");
		}
		Logger.logDebug("MainActivity", "i onCreate 2, trackingNow: " + isTrackingNowString
				+ ", mainActivityRunningAlready: " + mainActivityRunningString);
		boolean isTrackingNow = (isTrackingNowString != null && Boolean.valueOf(isTrackingNowString));
		boolean mainActivityRunning = (mainActivityRunningString != null && Boolean.valueOf(mainActivityRunningString));
		if (!isTrackingNow && !mainActivityRunning) {
			initializeValues(isTrackingNow);
			setContentView(R.layout.activity_main);
			Logger.logDebug("MainActivity", "i onCreate 3, calling doOnCreateStuff()");
			setUpActivity();
		}
		// Runs again when the static fields were lost with the process or still belong to an
		// earlier instance, even if the saved state says the activity was already running.
		if (activity != this) {
			initializeValues(isTrackingNow);
			setContentView(R.layout.activity_main);
			setUpActivity();
			Logger.logDebug("MainActivity", "i onCreate 3, gir verdi til mActivity");
		}
		// Restored during a track: the service started in onStop is stopped, because this instance
		// takes the fixes again.
		if (isTrackingNow) {
			Logger.logDebug("MainActivity", "i onCreate 2, isTrackingNow:" + isTrackingNow);
			Intent trackIntent = new Intent(activity, GPSTrackingService.class);
			if (trackIntent != null) {
				activity.stopService(trackIntent);
				Logger.logDebug("MainActivity", "i onCreate 2, isTrackingNow:" + isTrackingNow + ", stopping service");
			}
		}
		int introductionsSlidesLastShownTimeInMinutes = AppUtils.getIntPreference(activity, "introductionSlidesLastShownTimeId");
		// Minutes since the epoch, truncated and stored as an int. Example for the checks below:
		// last shown at minute 1000 and now at 1061, the difference of 61 exceeds 60, so the
		// introduction opens again if no positions exist or the user is premium.
		long timeInMinutes = new GregorianCalendar().getTimeInMillis() / 60000L;
		long positionsCount = positionDatabase.countPositions();
		Logger.logDebug("MainActivity", "onCreate(...), introductionsSlidesLastShownTimeInMinutes: "
				+ introductionsSlidesLastShownTimeInMinutes + ", timeInMinutes: " + timeInMinutes
				+ ", timeInMinutes-introductionsSlidesLastShownTimeInMinutes : "
				+ (timeInMinutes - introductionsSlidesLastShownTimeInMinutes));
		// The introduction is shown when no positions are saved and it was never shown. It is also
		// shown when more than 60 minutes have passed since it was last shown, which premium users
		// get even with saved positions.
		if (positionsCount == 0L && introductionsSlidesLastShownTimeInMinutes <= 0) {
			startActivity(new Intent(activity, IntroInfoScreenSlideActivity.class));
			AppUtils.savePreferenceInt(activity, "introductionSlidesLastShownTimeId", (int) timeInMinutes);
			Logger.logDebug("MainActivity", "onCreate(...), introductionsSlidesLastShownTimeInMinutes, case A");
		} else if (positionsCount == 0L && timeInMinutes - introductionsSlidesLastShownTimeInMinutes > 60L) {
			startActivity(new Intent(activity, IntroInfoScreenSlideActivity.class));
			AppUtils.savePreferenceInt(activity, "introductionSlidesLastShownTimeId", (int) timeInMinutes);
			Logger.logDebug("MainActivity", "onCreate(...), introductionsSlidesLastShownTimeInMinutes, case B");
		} else if (isPremium && (introductionsSlidesLastShownTimeInMinutes <= 0
				|| timeInMinutes - introductionsSlidesLastShownTimeInMinutes > 60L)) {
			startActivity(new Intent(activity, IntroInfoScreenSlideActivity.class));
			AppUtils.savePreferenceInt(activity, "introductionSlidesLastShownTimeId", (int) timeInMinutes);
			Logger.logDebug("MainActivity", "onCreate(...), introductionsSlidesLastShownTimeInMinutes, case C");
		}
		Logger.logDebug("MainActivity", "onCreate(...) - end");
	}

	/**
	 * Returns true and remembers the current time if more than 10 seconds have passed since the last update.
	 */
	private static boolean isTimeToUpdate() {
		boolean result = true;
		GregorianCalendar now = new GregorianCalendar();
		now.add(Calendar.SECOND, -10);
		// The first call returns true. Example: after a redraw at second 0, a call at second 5
		// returns false, and one at second 11 returns true and restarts the window. The timestamp
		// is static, so every map redraw shares it.
		if (lastUpdateTime == null) {
			lastUpdateTime = new GregorianCalendar();
		} else if (lastUpdateTime.before(now)) {
			lastUpdateTime = new GregorianCalendar();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Called on every fix shown while tracking, and when a track starts. The contains() checks
	 * keep the unit suffix from being appended to the distance header again.
	 */
	private static void showTrackingUi() {
		String distanceUnit;
		TextView shortDistanceTextView;
		TextView shortTimeTextView;
		TextView distanceTextView;
		TextView timeTextView;
		TextView debugGpsInfoTextView;
		Button stopTrackingButton;
		shortDistanceTextView = (TextView) activity
				.findViewById(R.id.saveFragment_textview_trackingTotalMeters_id);
		shortTimeTextView = (TextView) activity.findViewById(R.id.saveFragment_textview_trackingTotalTime_id);
		distanceTextView = (TextView) activity.findViewById(R.id.saveFragment_textview_distanceHeader_id);
		timeTextView = (TextView) activity.findViewById(R.id.saveFragment_textview_timeHeader_id);
		debugGpsInfoTextView = (TextView) activity
				.findViewById(R.id.saveFragment_textview_tracking_extraInfo_id);
		stopTrackingButton = (Button) activity.findViewById(R.id.buttonTrack_id);
		AppUtils.getBooleanPreference(activity,
				resources.getString(R.string.SHOW_EXTRA_GPS_INFO_DB_ID));
		distanceUnit = AppUtils.getStringPreference(activity,
				resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID));
		if (stopTrackingButton != null) {
			// The record button gets the stop label; clickButtonHandler decides between start and
			// stop by the stored flag, not by this text.
			stopTrackingButton.setText(resources.getString(R.string.StopTracking));
		}

		if (shortDistanceTextView != null) {
			// Totals reset to "0" and "0:00". Within updatePosition the real totals overwrite them
			// later in the same call when a last track point exists.
			shortDistanceTextView.setText("0");
			shortDistanceTextView.setVisibility(View.VISIBLE);
		}

		if (shortTimeTextView != null) {
			shortTimeTextView.setText("0:00");
			shortTimeTextView.setVisibility(View.VISIBLE);
		}

		if (distanceTextView != null && timeTextView != null) {
			// Example: with miles selected, a header H becomes H followed by the Miles string in
			// brackets, and the next call finds that string and leaves the header alone. Km adds a
			// space before the bracket.
			String distanceString = distanceTextView.getText().toString();
			if (distanceUnit != null) {
				if (distanceUnit.equals(resources.getString(R.string.DISTANCE_UNITS_AS_MILES_DB_ID))) {
					if (!distanceString.contains(resources.getString(R.string.Miles))) {
						distanceString += "(" + (resources.getString(R.string.Miles)) + ")";
						distanceTextView.setText(distanceString);
					}
				} else if (distanceUnit.equals(resources.getString(R.string.DISTANCE_UNITS_AS_NAUTICAL_MILES_DB_ID))) {
					if (!distanceString.contains(resources.getString(R.string.NauticalMiles))) {
						distanceString += "(" + (resources.getString(R.string.NauticalMiles)) + ")";
						distanceTextView.setText(distanceString);
					}
				} else if (!distanceString.contains(resources.getString(R.string.Km))) {
					distanceString += " (" + (resources.getString(R.string.Km)) + ")";
					distanceTextView.setText(distanceString);
				}
			}
			distanceTextView.setVisibility(View.VISIBLE);
			timeTextView.setVisibility(View.VISIBLE);
		}

		if (debugGpsInfoTextView != null) {
			debugGpsInfoTextView.setVisibility(View.VISIBLE);
			debugGpsInfoTextView.setText("");
		}
	}

	/**
	 * On a new thread, polls once per second while no location exists, the settings flag stays
	 * true and fewer than 19 seconds have passed, posting hint texts through a Handler. The
	 * Handler is created when the Runnable is built on the calling thread, so its posts run on
	 * that thread.
	 */
	private void startGpsWaitThread() {
		final Date startTime = new Date();
		// The flag lives in settings, and the loop re-reads it every second, so clearing it stops
		// the thread.
		AppUtils.saveBooleanSetting(activity, "waitForGpsTextThreadRunning", true);

		Runnable gpsWaitRunnable = new Runnable() {
			Handler handler = new Handler();

			@Override
			public void run() {
				long timeDiff = 0;
				boolean continueLoop = AppUtils.getBooleanSetting(MainActivity.activity,
						"waitForGpsTextThreadRunning", true);
				Logger.logDebug("MainActivity", "i initializeGps, in thread run(), continueWhile: "
						+ continueLoop);

				while (timeDiff < 19000L
						&& LocationState.startLocation == null
						&& continueLoop) {

					final Date now = new Date();
					timeDiff = now.getTime() - startTime.getTime();

					// Past 9 seconds, each pass posts a hint update.
					int hintLevel = 0;
					if (timeDiff > 9000L) {
						hintLevel = 9;
					} else if (timeDiff > 31000L) {
						AppUtils.saveBooleanSetting(MainActivity.activity, "waitForGpsTextThreadRunning",
								false);
						break;
					} else if (LocationState.startLocation != null) {
						AppUtils.saveBooleanSetting(MainActivity.activity, "waitForGpsTextThreadRunning",
								false);
						break;
					}

					if (hintLevel > 0) {
						// Update the hint text on the main thread
						handler.post(new Runnable() {

							@Override
							public void run() {
								// The time elapsed when the post was made picks the text: between
								// 9 and 19 seconds the first hint, between 19 and 29 the second.
								// Example: 12 seconds shows the first hint.
								long diff = now.getTime() - startTime.getTime();
								TextView waitingForGpsTextView = (TextView) activity.findViewById(R.id.saveFragment_textview1_id);
								if (diff > 9000L && diff < 19000L) {
									if (waitingForGpsTextView != null) {
										waitingForGpsTextView.setText(resources
												.getString(R.string.WaitingForSignalsFromGps) + "\n" + resources
												.getString(R.string.IfYouHaveProblemsGettingsGpsSignalsTryToEnableMobile));
									}
								} else if (diff > 19000L && diff < 29000L) {
									if (waitingForGpsTextView != null) {
										waitingForGpsTextView.setText(resources
												.getString(R.string.WaitingForSignalsFromGps) + "\n" + resources
												.getString(R.string.IfYouHaveProblemsGettingsGpsSignalsTryToStandStill));
									}
								}

							}
						});
					}

					// An interrupt from onDestroy ends the sleep, and clearing the flag makes the
					// loop condition fail when it is re-read.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Logger.logDebug("MainActivity",
								"i initializeGps, in runnable thread, InterruptedException e: " + e.toString());
						AppUtils.saveBooleanSetting(MainActivity.activity, "waitForGpsTextThreadRunning",
								false);
					}
					// Thread.interrupted also clears the thread's interrupt status.
					if (Thread.interrupted()) {
						AppUtils.saveBooleanSetting(MainActivity.activity, "waitForGpsTextThreadRunning",
								false);
					}
					continueLoop = AppUtils.getBooleanSetting(MainActivity.activity, "waitForGpsTextThreadRunning",
							true);
				}
			}

		};

		gpsWaitThread = new Thread(gpsWaitRunnable);
		gpsWaitThread.start();
	}

	/**
	 * Relies on setUpActivity having created locationManager. Stops the background service and
	 * clears firstLocation so the next instance shows the waiting state again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.logDebug("MainActivity", "i onDestroy");
		// A duplicate that finished in onCreate set up nothing; the shared state is the running
		// instance's.
		if (activity != this)
			return;
		// The listener removal and the service stop use the static manager and activity set up by
		// this instance.
		locationManager.removeUpdates(locationListener);
		if (gcmTask != null) {
			gcmTask.cancel(true);
		}

		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is ignored; the flag is cleared either way.
		if (gcmMessageReceiver != null && gcmReceiverRegistered) {
			try {
				unregisterReceiver(gcmMessageReceiver);
				GCMRegistrar.onDestroy(activity.getApplicationContext());
			} catch (IllegalArgumentException e) {
			}
			gcmReceiverRegistered = false;
		}

		Logger.logDebug("MainActivity", "i onDestroy 2");
		if (notificationManager != null) {
			// Cancels this app's notification with id 3005, if one is showing.
			notificationManager.cancel(3005);
		}

		Logger.logDebug("MainActivity", "i onDestroy 4");
		Intent trackIntent = new Intent(activity, GPSTrackingService.class);
		Logger.logDebug("MainActivity", "i onDestroy 4b");
		if (trackIntent != null) {
			activity.stopService(trackIntent);
		}
		// Interrupting the wait thread ends its sleep, so the hint loop stops.
		if (gpsWaitThread != null) {
			gpsWaitThread.interrupt();
			gpsWaitThread = null;
		}
		LocationState.firstLocation = null;
		Logger.logDebug("MainActivity", "i onDestroy - end");
	}

	/**
	 * Logs each request before passing it on; code 316 only gets an extra log line.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		Logger.logDebug("MainActivity",
				"i startActivityForResult(), requestCode: " + requestCode);
		if (requestCode == 316) {
			Logger.logDebug(
					"MainActivity",
					"i startActivityForResult(...) i SectionFragmentSavedPositions, del 2a bluetooth, requestCode: "
							+ requestCode);
		}
	}

	@Override
	public void finishActivityFromChild(Activity child, int requestCode) {
		Logger.logDebug("MainActivity",
				"i finishActivityFromChild(....), requestCode: " + requestCode);
		super.finishActivityFromChild(child, requestCode);
	}

	/**
	 * Starts the analytics activity session. When a track is marked as running, it stops the
	 * background service started by onStop, because the activity is visible again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Logger.logDebug("MainActivity", "i onStart()");

		EasyTracker.getInstance(this).activityStart(this);
		String isTrackingNow = AppUtils.getStringPreference(activity, "trackingNowDbId");
		if (isTrackingNow != null && Boolean.valueOf(isTrackingNow)) {
			Intent trackIntent = new Intent(activity, GPSTrackingService.class);
			if (trackIntent != null) {
				activity.stopService(trackIntent);
			}
		}
	}

	/**
	 * When a track is recording, it is handed to the background service.
	 * "statusTrackingServiceRunning" is set to "true" for initializeValues to read, and the
	 * notification shows the current totals in meters.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Logger.logDebug("MainActivity", "i onStop()");
		EasyTracker.getInstance(this).activityStop(this);

		String isTrackingNow = AppUtils.getStringPreference(activity, "trackingNowDbId");
		if (isTrackingNow != null && Boolean.valueOf(isTrackingNow)) {
			// Hand the tracking over to the background service
			Intent trackIntent = new Intent(activity, GPSTrackingService.class);
			trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startService(trackIntent);
			AppUtils.savePreferenceString(activity, "statusTrackingServiceRunning", "true");
			// The totals for the notification are taken from the current fix at the moment of
			// handover.
			HashMap<String, Long> map = AppUtils.findTrackingDistanceAndTime(LocationState.startLocation);
			long time = 0;
			long distance = 0;
			if (map.containsKey("time")) {
				time = map.get("time");
			}
			if (map.containsKey("distance")) {
				distance = map.get("distance");
			}
			String distanceUnit = "M";
			AppUtils.showRecordingNotification(activity, distance, time, distanceUnit);
		}
	}

	/**
	 * Stores the tracking flag when one is set, and "MainActivityRunning" as "true". onCreate
	 * reads both and skips its first setup block when either is true.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		Logger.logDebug("MainActivity", "i onSaveInstanceState() 1");
		Logger.logDebug("MainActivity", "i onSaveInstanceState() 2, savedInstanceState: "
				+ savedInstanceState);
		String isTrackingNow = AppUtils.getStringPreference(activity, "trackingNowDbId");
		if (isTrackingNow != null && isTrackingNow.length() > 0) {
			savedInstanceState.putString("isTrackingNow", isTrackingNow);
		}
		Logger.logDebug("MainActivity", "i onSaveInstanceState() 3");

		savedInstanceState.putString("MainActivityRunning", "true");
		Logger.logDebug("MainActivity", "i onSaveInstanceState() 4");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.logDebug("MainActivity", "i onPause()");
	}

	@Override
	protected void onResume() {
		// initializeGps(false) re-checks the providers and registers the listener again on every
		// resume, so GPS turned on in settings is noticed without an analytics event. The statics
		// are rebuilt if they were lost, and pending email attachments are deleted once.
		super.onResume();

		Logger.logDebug("MainActivity", "i onResume()");
		// check if GPS enabled again
		initializeGps(false);
		if (activity == null || resources == null) {
			initializeValues(false);
		}

		if (LocationState.emailAttachmentsPending) {
			AppUtils.deleteEmailAttachments(activity);
			LocationState.emailAttachmentsPending = false;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.logDebug("MainActivity", "i onRestoreInstanceState() 1");

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logger.logDebug("MainActivity", "onLowMemory()");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		// Inflate the menu: this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, paramMenu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Items are matched by their titles against string resources, so menu titles must equal
		// these strings. The reset item re-registers the GPS listener with the same interval and
		// distance as initializeGps. Every item returns true.
		super.onMenuItemSelected(featureId, item);
		Logger.logDebug("MainActivity", "i onMenuItemSelected(...), item:" + item.getTitle());
		if (item.getTitle().equals(resources.getString(R.string.About))) {
			Intent about = new Intent(activity, AboutWebView.class);
			startActivity(about);
		} else if (item.getTitle().equals(resources.getString(R.string.Statistics))) {
			Intent statistics = new Intent(activity, StatisticsActivity.class);
			startActivity(statistics);
		} else if (item.getTitle().equals(resources.getString(R.string.ResetGPSSignal))) {
			// reset the listener
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0f, locationListener);
			}
		}
		return true;
	}

	/**
	 * Runs only with a network. It registers the message receiver once, then acts on the
	 * registration state. With no stored registration id it starts GCM registration; with an id
	 * already known to the server nothing happens. Otherwise a background task sends the id to the
	 * app server through GcmRegistrationStore and unregisters from GCM when that fails.
	 */
	private void connectToGcm() {
		Logger.logDebug("MainActivity", "connectToGcm() 1");
		boolean result = AppUtils.isNetworkAvailable(activity);
		if (result) {
			GCMRegistrar.checkDevice(activity.getApplicationContext());
			if (!gcmReceiverRegistered) {
				registerReceiver(gcmMessageReceiver,
						new IntentFilter("com.blogspot.fentevo.gps.location.saver.gcm.DISPLAY_GCM_MESSAGE"));
				gcmReceiverRegistered = true;
			}
			Logger.logDebug("MainActivity", "connectToGcm() 2");

			final String registrationId = GCMRegistrar.getRegistrationId(activity.getApplicationContext());
			if (registrationId.equals("")) {
				GCMRegistrar.register(activity.getApplicationContext(), new String[] { "YOUR_GCM_SENDER_ID" });
				Logger.logDebug("MainActivity", "connectToGcm() 3");
			} else if (GCMRegistrar.isRegisteredOnServer(activity.getApplicationContext())) {
				Logger.logDebug("MainActivity", "connectToGcm() 4");

			} else {

				// Try to register again, but not on the UI thread.
				// The task is cancelled in onDestroy().

				final Context context = activity;
				gcmTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = GcmRegistrationStore.register(context, registrationId, context.getPackageName());
						if (!registered) {
							// Registering with the app server failed, so unregister the device from GCM
							GCMRegistrar.unregister(MainActivity.activity.getApplicationContext());
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						gcmTask = null;
					}
				};
				gcmTask.execute(null, null, null);

			}
		} else {
			Logger.logDebug("MainActivity", "connectToGcm(), no internet");
		}
	}

	/**
	 * Back is consumed in both cases: while tracking, a Yes or No dialog asks first; otherwise the
	 * activity finishes at once. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String isTrackingNow = AppUtils.getStringPreference(activity, "trackingNowDbId");
			if (isTrackingNow != null && Boolean.valueOf(isTrackingNow)) {
				new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.app_name)
						.setMessage(R.string.AreYouSureYouWantToQuit).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}

						}).setNegativeButton(R.string.No, null).show();
			} else {
				activity.finish();
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		Logger.logDebug("MainActivity", "i onTabReselected, tab:" + tab.getPosition());
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// The selected tab drives the pager and is remembered in currentTab.
		if (pager != null) {
			pager.setCurrentItem(tab.getPosition());
		}
		currentTab = tab.getPosition();
		Logger.logDebug("MainActivity", "i onTabSelecteb, tab:" + tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Only fixes that reach updatePosition change the screen or the stored track. Resources are
	 * taken from this activity instance.
	 */
	private class LocationUpdateListener implements LocationListener {

		/**
		 * Resources of this instance, used for the provider toasts.
		 */
		Resources resources = MainActivity.this.getResources();

		@Override
		public void onLocationChanged(final Location newLocation) {
			// Every non-null fix replaces startLocation, even when it is not shown. The first fix
			// of an instance is rendered to leave the waiting state; later fixes are rendered only
			// when shouldSavePosition accepts the distance moved and the speed.
			if (newLocation != null) {
				LocationState.startLocation = newLocation;
				if (LocationState.firstLocation == null) {
					LocationState.firstLocation = newLocation;
					SavePositionFragment.updatePosition(LocationState.startLocation);
				}

				float distanceMoved = LocationState.minDistance;

				if (LocationState.lastKnownLocation != null && LocationState.startLocation != null) {
					// With a previous fix, distanceMoved holds the distance moved since it, not the
					// configured limit. Example: fixes 3 m apart pass 3.0 to
					// shouldSavePosition.
					distanceMoved = LocationState.startLocation.distanceTo(LocationState.lastKnownLocation);
				}

				Logger.logDebug("MainActivity", "i onLocationChanged(...) siste forflytning=" + distanceMoved);

				if (AppUtils.shouldSavePosition(distanceMoved, LocationState.startLocation.getSpeed())) {
					SavePositionFragment.updatePosition(LocationState.startLocation);
				}

				// The copy is taken after updatePosition has run, so updateDirection there still
				// sees the previous fix as lastKnownLocation. Moving this line earlier would
				// always give a bearing of 0.
				LocationState.lastKnownLocation = new Location(LocationState.startLocation);
			}
		}

		@Override
		public void onProviderDisabled(final String pProvider) {
			String text = resources.getString(R.string.gpsIsOff);
			Toast.makeText(MainActivity.this.getBaseContext(), text, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(final String pProvider) {
			Logger.logDebug("MainActivity", "i onProviderEnabled(...)");
			String text = resources.getString(R.string.gpsIsOn);
			Toast.makeText(MainActivity.this.getBaseContext(), text, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusChanged(final String pProvider, final int pStatus, final Bundle pExtras) {
			Logger.logDebug("MainActivity", "i onStatusChanged(...)");

			if (locationManager != null) {
			}

			if (LocationState.startLocation != null
					&& AppUtils.shouldSavePosition(2.0f, LocationState.startLocation.getSpeed())) {
			}
		}
	}

	/**
	 * Reads the package's versionName and keeps the text before the first space. Example: "2.1
	 * beta" becomes "2.1", and a name without a space is kept whole. A missing package is logged
	 * and gives "".
	 */
	public String getVersionName() {
		String versionName = "";
		try {
			ComponentName comp = new ComponentName(getApplicationContext(), MainActivity.class);

			PackageInfo pinfo = this.getApplicationContext().getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logErrorAndNotify("MainActivity", "getVersionName(), NameNotFoundException: " + e.getMessage(), activity);
		}
		if (versionName.length() > 0) {
			int i = versionName.indexOf(" ");
			if (i > 0) {
				versionName = versionName.substring(0, i);
			}
		}

		return versionName;
	}

	/**
	 * Dispatches button clicks by view id. The coordinate option buttons and cancel only log; the
	 * turn-on-GPS button shows the GPS disabled dialog.
	 */
	public void clickButtonHandler(View view) {
		switch (view.getId()) {
		case R.id.radiobutton_oneCoordinateOptions_showCoordinatesInMap:
			Logger.logDebug("MainActivity", "i clickButtonHandler - i onClick radiobutton_oneCoordinateOptions_showCoordinatesInMap");
			break;
		case R.id.radiobutton_oneCoordinateOptions_SendCoordinatesInEmail:
			Logger.logDebug("MainActivity", "i clickButtonHandler - i onClick radiobutton_oneCoordinateOptions_SendCoordinatesInEmail");
			break;
		case R.id.radiobutton_oneCoordinateOptions_ShareCoordinates:
			Logger.logDebug("MainActivity", "i clickButtonHandler - i onClick radiobutton_oneCoordinateOptions_ShareCoordinates");
			break;
		case R.id.radiobutton_oneCoordinateOptions_Delete:
			Logger.logDebug("MainActivity", "i clickButtonHandler - i onClick radiobutton_oneCoordinateOptions_Delete");
			break;
		case R.id.buttonCancelOneCoordiate:
			Logger.logDebug("MainActivity", "i clickButtonHandler - i onClick buttonCancelOneCoordiate");
			break;
		case R.id.saveFragment_turnOnGPSButton:
			AppUtils.showGpsDisabledDialog(MainActivity.resources, MainActivity.activity);
			break;
		case R.id.buttonSave_id:
			Logger.logDebug("MainActivity", "i clickButtonHandler - i onClick - buttonSave_id");
			// Saves only when a fix exists and its accuracy is below the stored limit. Example: 12
			// m against a limit of 40 stores a position named from APosition and refreshes the
			// list, while 45 m shows the weak-signal toast.
			if (LocationState.startLocation != null) {
				int maxAcceptable = AppUtils.getIntPreference(this,
						resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID));

				if (LocationState.startLocation.getAccuracy() < maxAcceptable) {
					positionDatabase.insertPosition(resources.getString(R.string.APosition), LocationState.startLocation,
							true, false, 0, isPremium);
					PositionsFragment.updatePositionsList(positionsList);
					Toast.makeText(activity, resources.getString(R.string.PositionSaved), Toast.LENGTH_LONG).show();
					if (tracker != null) {
						tracker.send(MapBuilder.createEvent("Save position", "save-button", "save_button", null).set("&sc", "start").build());
					}
				} else {
					Toast.makeText(activity, resources.getString(R.string.GpsSignalWeekCantDeterminePosition),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Logger.logDebug("MainActivity",
						"i clickButtonHandler - i onClick -BUTTON_SAVE_ID, GPSData.mCurrentLocation er null");
			}
			break;
		case R.id.buttonTrack_id:
			Button recordButton = (Button) activity.findViewById(R.id.buttonTrack_id);
			String isTrackingNowString = AppUtils.getStringPreference(activity, "trackingNowDbId");

			if (recordButton != null) {
				// Toggles by the stored flag, not by the button text. Stopping goes through
				// AppUtils.stopTracking only when a positive parent id is stored.
				if (isTrackingNowString != null && Boolean.valueOf(isTrackingNowString)) {
					if (tracker != null) {
						tracker.send(MapBuilder.createEvent("Stop tracking", "stop tracking-button", "stop tracking-button", null)
								.set("&sc", "start").build());
					}
					// Stop track
					Logger.logDebug("MainActivity",
							"i clickButtonHandler - i onClick - buttonTrack_id trackingNow=false");
					int trackingParentId = AppUtils.getIntPreference(activity, "trackingParentId");
					if (trackingParentId > 0) {
						AppUtils.stopTracking(trackingParentId);
					}
					break;
				} else {
					// Starts a new track, current position as starting point.
					Logger.logDebug("MainActivity",
							"i clickButtonHandler - i onClick - buttonTrack_id trackingNow=true");
					int maxAcceptable = AppUtils.getIntPreference(this,
							resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID));
					if (LocationState.startLocation != null && LocationState.startLocation.getAccuracy() < maxAcceptable) {
						// The tracking views are switched on before the first row is written.
						// After the flag is set, the map overlays are cleared so the previous path
						// disappears.
						showTrackingUi();
						positionDatabase.insertPosition(resources.getString(R.string.ATrack), LocationState.startLocation,
								true, false, 0, isPremium);
						String audioSpeechEnabledString = AppUtils.getStringPreference(activity,
								"audioSpeechEnabledId");
						boolean audioSpeechEnabled = (audioSpeechEnabledString != null && Boolean
								.valueOf(audioSpeechEnabledString));
						AppUtils.getBooleanPreference(MainActivity.activity,
								resources.getString(R.string.AUTO_PAUSE_DB_ID));
						if (audioSpeechEnabled) {
							AppUtils.playBackgroundVoice(activity.getBaseContext(), 0L, 0L);
						}

						PositionsFragment.updatePositionsList(positionsList);
						// Must be the parent row just inserted. The parent id is saved before the
						// tracking flag, as in updatePosition.
						TrackPoint lastInsertedPosition = positionDatabase.getLastInsertedPosition();
						AppUtils.savePreferenceInt(activity, "trackingParentId", lastInsertedPosition.getIndex());

						AppUtils.savePreferenceString(activity, "trackingNowDbId", "true");

						MapView mapView = (MapView) activity.findViewById(R.id.mapview);
						if (mapView != null) {
							mapView.getOverlays().clear();
						}
						if (tracker != null) {
							tracker.send(MapBuilder.createEvent("Start tracking", "start tracking-button", "start tracking-button", null)
									.set("&sc", "start").build());
						}
					} else {
						Toast.makeText(activity, resources.getString(R.string.GpsSignalWeekCantDeterminePosition),
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
	}
}
