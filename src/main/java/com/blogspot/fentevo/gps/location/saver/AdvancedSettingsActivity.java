/*
 * Builds the advanced settings screen from a preference XML and wires one shared change listener,
 * which rewrites a preference's summary to show its new value with a unit. It also wires a
 * delete-all button that asks for confirmation before clearing stored positions through
 * MainActivity. Both callbacks read the static resources and activity fields, which onCreate sets.
 * The beta-code preference also stores a boolean through AppUtils, and for non-beta users the
 * extra-GPS-info checkbox is removed from its category. On opening, the screen logs the current
 * stored values and reports a screen view when an analytics tracker exists.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

public class AdvancedSettingsActivity extends PreferenceActivity
{
  final String tag = "AdvancedSettingsActivity";

  /**
   * Static so the dialog and the change listener can reach them; onCreate sets both, and each
   * newly created instance replaces them.
   */
  static Resources resources;
  static Activity activity;

  /**
   * Builds a confirmation dialog in which Yes, placed on the neutral button, clears every stored
   * position, and No, given a null listener, only dismisses the dialog.
   */
  private void showDeleteAllDataDialog()
  {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

    alertDialogBuilder.setMessage(resources.getString(R.string.AreYouSureYouWantToDeleteAllData));

    alertDialogBuilder.setNeutralButton(resources.getString(R.string.Yes), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface arg0, int arg1)
      {
        // The list refresh runs after the delete, so the positions list is rebuilt only once the
        // database has been cleared.
        MainActivity.positionDatabase.deleteAllPositions();
        MainActivity.PositionsFragment.updatePositionsList(null);
      }
    });

    alertDialogBuilder.setNegativeButton(resources.getString(R.string.No), null);
    alertDialogBuilder.show();
  }

  public void clickButtonHandler(View view) {

    switch (view.getId())
    {}

  }

   

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.logDebug("AdvancedSettingsActivity", "i onCreate(...) 1");
    // The XML has to be loaded before any findPreference call below, or those lookups return null.
    addPreferencesFromResource(R.xml.activity_advanced_settings);

    // This key is a literal, unlike the others, which come from string resources; the click
    // handler returns true to mark the click as handled.
    Preference button = findPreference("deleteAllPositionsButton");
    button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
    {
      public boolean onPreferenceClick(Preference preference)
      {
        Logger.logDebug(tag, "i onCreate(...) 1, i setOnPreferenceClickListener for deleteAllButton");
        showDeleteAllDataDialog();
        return true;
      }
    });
    
    resources = getResources();
    activity = this;
    
    // getActionBar exists only from API 11 (Honeycomb), so older devices skip the Up button.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
    {
        // Show the Up button in the action bar.
    	getActionBar().setDisplayHomeAsUpEnabled(true);
    }
  
    // One listener serves all four registered preferences. It picks a summary format by comparing
    // the key with each resource id, and it returns true so that the new value is stored.
    Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener()
    {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue)
      {
        String key = preference.getKey();
        // This local shadows the static resources field, so key comparisons use it while the
        // summary texts below use the static one.
        Resources resources = activity.getResources();

        Logger.logDebug(tag, "i i onPreferenceClickListener(...) 1, i onPreferenceChangeListener for key: " + key + ", newValue: " + newValue);

        Preference tmpPreference = findPreference(key);

        if (key.equals(resources.getString(R.string.BETA_USER_CODE_DB_ID)))
        {
          Logger.logDebug(tag, "i i onPreferenceClickListener(...) 2, i onPreferenceChangeListener for key: " + key + ", newValue: " + newValue + ", title: " + tmpPreference.getTitle());

          String summary;
          String tmpString = AdvancedSettingsActivity.resources.getString(R.string.BetaUser) + ": ";

          // Only one exact code string turns the beta flag on; any other entry turns it off, and
          // the summary shows Yes or No to match.
          if (newValue.equals("554"))
          {
            AppUtils.saveBooleanSetting(MainActivity.activity, "isBetaUserId", true);
            Logger.logDebug(tag, "i i onPreferenceClickListener(...) 3, BETA_USER_CODE_SECRET==true");
            summary = tmpString + AdvancedSettingsActivity.resources.getString(R.string.Yes);
          }
          else
          {
            AppUtils.saveBooleanSetting(MainActivity.activity, "isBetaUserId", false);
            summary = tmpString + AdvancedSettingsActivity.resources.getString(R.string.No);
          }
          
          Logger.logDebug(tag, "i i onPreferenceClickListener(...) 4, isBetaUserTmp: " + AppUtils.isBetaUser());

          tmpPreference.setSummary(summary);
        }
        else if (key.equals(resources.getString(R.string.SECONDS_BETWEEN_GPS_UPDATE_DB_ID)))
        {
          // Example: a new value of 5 shows as "5 <sekunder>".
          tmpPreference.setSummary(newValue.toString() + " " + AdvancedSettingsActivity.resources.getString(R.string.sekunder));
        }
        else if (key.equals(resources.getString(R.string.LAST_GPS_MOVEMENT_LIMIT_DB_ID)))
        {
          // Example: a new value of 3 shows as "<ChoosenMovementLimit>: 3 <meter>", replacing the
          // XML summary that onCreate appended to.
          tmpPreference.setSummary(AdvancedSettingsActivity.resources.getString(R.string.ChoosenMovementLimit) + ": " + newValue.toString() + " " + AdvancedSettingsActivity.resources.getString(R.string.meter));
        }
        else if (key.equals(resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID)))
        {
          tmpPreference.setSummary(AdvancedSettingsActivity.resources.getString(R.string.LowestAcceptableGPSSignalAccuracy) + ": " + newValue.toString() + " " + AdvancedSettingsActivity.resources.getString(R.string.meter));  
        }
        else if (tmpPreference != null)
        {
          tmpPreference.setSummary(newValue.toString());  
        }
        
        return true;
      }
    };

    // These lookups assume the keys exist in the XML, since a missing key returns null and the
    // call throws.
    findPreference(resources.getString(R.string.SECONDS_BETWEEN_GPS_UPDATE_DB_ID)).setOnPreferenceChangeListener(onPreferenceChangeListener);
    findPreference(resources.getString(R.string.LAST_GPS_MOVEMENT_LIMIT_DB_ID)).setOnPreferenceChangeListener(onPreferenceChangeListener);
    findPreference(resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID)).setOnPreferenceChangeListener(onPreferenceChangeListener);
    Preference betaCodePreference = findPreference(resources.getString(R.string.BETA_USER_CODE_DB_ID));
    betaCodePreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
    
    // Set visual status
    boolean isBetaUser = AppUtils.isBetaUser();
    String tmpString = resources.getString(R.string.BetaUser) + ": ";
    // The initial summary comes from the saved flag via AppUtils, not from the stored code string.
    if (isBetaUser) betaCodePreference.setSummary(tmpString + resources.getString(R.string.Yes));
    else betaCodePreference.setSummary(tmpString + resources.getString(R.string.No));

    // Non-beta users do not see the extra-GPS-info checkbox on this screen; the removal assumes
    // both the checkbox and the category exist in the XML.
    if (!AppUtils.isBetaUser())
    {
      CheckBoxPreference showExtraInfoCheckBox = (CheckBoxPreference)findPreference(resources.getString(R.string.SHOW_EXTRA_GPS_INFO_DB_ID));
      PreferenceCategory onScreenPreferenceCategory = (PreferenceCategory)findPreference("onScreenPreferenceCategory");
      onScreenPreferenceCategory.removePreference(showExtraInfoCheckBox);
    }
    
    // Set chosen summaries
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The default of "2" is used only for display. With nothing stored, the summary reads "2
    // <sekunder>", and unlike the two summaries below it replaces the XML summary rather than
    // appending to it.
    findPreference(resources.getString(R.string.SECONDS_BETWEEN_GPS_UPDATE_DB_ID)).setSummary(prefs.getString(resources.getString(R.string.SECONDS_BETWEEN_GPS_UPDATE_DB_ID), "2") + " " + resources.getString(R.string.sekunder));
    Preference pref = findPreference(resources.getString(R.string.LAST_GPS_MOVEMENT_LIMIT_DB_ID));
    String tmp = prefs.getString(resources.getString(R.string.LAST_GPS_MOVEMENT_LIMIT_DB_ID), "2");
    // Appends to the summary from the XML instead of replacing it. With nothing stored this reads
    // "<summary>: 2 <meter>".
    pref.setSummary(pref.getSummary() + ": " + tmp + " " + resources.getString(R.string.meter));
    
    // Same appending pattern as above; with nothing stored, the summary shows the default 40
    // followed by the meter unit.
    pref = findPreference(resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID));
    tmp = prefs.getString(resources.getString(R.string.lOWEST_ACCEPTABLE_GPS_SIGNAL_STRENGTH_DB_ID), "40");
    pref.setSummary(pref.getSummary() + ": " + tmp + " " + resources.getString(R.string.meter));
    
    // These lines only log stored values, using "NULL", the shown defaults or null when a key is
    // missing; they change nothing.
    tmp = resources.getString(R.string.SECONDS_BETWEEN_GPS_UPDATE_DB_ID) + ": " + prefs.getString(resources.getString(R.string.SECONDS_BETWEEN_GPS_UPDATE_DB_ID), "NULL");
    Logger.logDebug(tag, "i onCreate(...), values1: " + tmp);
    
    tmp = resources.getString(R.string.LAST_GPS_MOVEMENT_LIMIT_DB_ID) + ": " + prefs.getString(resources.getString(R.string.LAST_GPS_MOVEMENT_LIMIT_DB_ID), "NULL");
    Logger.logDebug(tag, "i onCreate(...), values2: " + tmp);
  
    tmp = resources.getString(R.string.SHOW_MAP_DB_ID) + ": " + prefs.getBoolean(resources.getString(R.string.SHOW_MAP_DB_ID), true);
    Logger.logDebug(tag, "i onCreate(...), values3: " + tmp);
  
    tmp = resources.getString(R.string.SHOW_EXTRA_GPS_INFO_DB_ID) + ": " + prefs.getBoolean(resources.getString(R.string.SHOW_EXTRA_GPS_INFO_DB_ID), false);
    Logger.logDebug(tag, "i onCreate(...), values4: " + tmp);

    tmp = resources.getString(R.string.BETA_USER_CODE_DB_ID) + ": " + prefs.getString(resources.getString(R.string.BETA_USER_CODE_DB_ID), null);
    Logger.logDebug(tag, "i onCreate(...), values5: " + tmp);
    
  	// Reports this screen to analytics only when MainActivity has created a tracker; the screen
  	// name is set on the tracker before the view is sent.
  	if (MainActivity.tracker != null)
  	{
  		  MainActivity.tracker.set("&cd", "/AdvancedSettingsActivity");
  		  MainActivity.tracker.send(MapBuilder.createAppView().build());
  	}
  	
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_advanced_settings, menu);
    return true;
  }
  
  /**
   * The Up arrow finishes this activity, and every other item goes to the default handling.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      Logger.logDebug(tag, "i onOptionsItemSelected() 1");
      switch (item.getItemId()) {
      case android.R.id.home:
          finish();
          
          return true;
      }
      return super.onOptionsItemSelected(item);
  }

  
}
