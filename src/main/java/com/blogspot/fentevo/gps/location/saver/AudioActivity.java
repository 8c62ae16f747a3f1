/*
 * Settings screen for spoken distance updates. A switch turns them on or off, a twelve-entry
 * spinner picks how often they play, a seek bar sets the music-stream volume, and a button plays a
 * sample through BackgroundSoundService. Choices are saved through AppUtils: the switch as a
 * string, and the spinner as a distance in meters that mapDistanceTriggerIndexToValue converts to
 * and from a list position. The activity is its own listener for the switch, the spinner, the seek
 * bar and text-to-speech setup, and it pauses, resumes and destroys its ad view along with its own
 * lifecycle.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AudioActivity extends FragmentActivity implements TextToSpeech.OnInitListener,
AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
	final String tag = "AudioActivity";

	/**
	 * Static copies set in onCreate; each newly created instance replaces them.
	 */
	static Resources resources;
	static Activity activity;
  /**
   * Created in onCreate with this activity as its init listener and shut down in onDestroy.
   */
  TextToSpeech textToSpeech;
  
  /**
   * The system audio service, fetched in onCreate and used by the seek bar callbacks, so those
   * callbacks depend on onCreate having run.
   */
  AudioManager audioManager = null; 
  /**
   * Pending music-stream volume in device steps. It starts at the current volume, is recomputed
   * from seek bar progress while dragging, and is applied only when the touch ends.
   */
  int volume = 0;

  /**
   * Found in onCreate even when no ad is requested, so the lifecycle methods can pause, resume and
   * destroy it.
   */
  private PublisherAdView adView;

  public AudioActivity()
  {

  }

  /**
   * Converts between a spinner position and a trigger distance in meters. With toValue true, index
   * 0 to 11 maps to 0.25, 0.5 and 1 to 10 units. Imperial multiplies by 1.609344 and truncates, so
   * index 2 ("1 mile") gives 1609.
   */
  private int mapDistanceTriggerIndexToValue(int index, int value, boolean toValue)
  {
    // Find out, if user use Imperial or Metric system
    boolean useMetric = AppUtils.usesMetricDistance(MainActivity.activity);
    // Both flags are read through AppUtils for MainActivity.activity. If neither is set, the
    // forward path still uses factor 1.0 and the reverse path returns the index unchanged.
    boolean useImperial = AppUtils.usesImperialDistance(MainActivity.activity);

    Map<String, Float> mapDistanceTriggerIndexToValue = new LinkedHashMap<String, Float>(); 

    // distanceInMeter starts as value, so an index outside 0 to 11 returns the value argument as
    // it is; both callers pass 0 there.
    int distanceInMeter = value;
    double factor = 1.0; 
    
    if (useImperial) factor = 1.609344;
    
    if (toValue)
    {
      switch (index)
      {
	      case 0:
	        distanceInMeter = (int) (250 * factor); 
	        break;
	      case 1:
	        distanceInMeter = (int) (500 * factor); 
	        break;
	      case 2:
	        distanceInMeter = (int) (1000 * factor);
	        break;
	      case 3:
	        distanceInMeter = (int) (2000 * factor);
	        break;
        case 4:
          distanceInMeter = (int) (3000 * factor);
          break;
        case 5:
          distanceInMeter = (int) (4000 * factor);
          break;
        case 6:
          distanceInMeter = (int) (5000 * factor);
          break;
        case 7:
          distanceInMeter = (int) (6000 * factor);
          break;
        case 8:
          distanceInMeter = (int) (7000 * factor);
          break;
        case 9:
          distanceInMeter = (int) (8000 * factor);
          break;
        case 10:
          distanceInMeter = (int) (9000 * factor);
          break;
        case 11:
          distanceInMeter = (int) (10000 * factor);
          break;
      }


      Logger.logDebug(tag, "i mapDistanceTriggerIndexToValue(...) returnerer value: " + distanceInMeter);
      return distanceInMeter;
    }
    else
    {
      // Only for Metric system
      if (useMetric)
      {
        // The reverse lookup needs an exact match. A stored distance that is not in the table
        // leaves index as passed in, and onCreate passes 0, which selects the first entry.
        switch (value)
        {
	        case 250:
	          index = 0;
	          break;
	        case 500:
	          index = 1;
	          break;
	        case 1000:
	          index = 2;
	          break;
	        case 2000:
	          index = 3;
	          break;
            case 3000:
              index = 4;
              break;
            case 4000:
              index = 5;
              break;
            case 5000:
              index = 6;
              break;
            case 6000:
              index = 7;
              break;
            case 7000:
              index = 8;
              break;
            case 8000:
              index = 9;
              break;
            case 9000:
              index = 10;
              break;
            case 10000:
              index = 11;
              break;
        }
      }
      else if (useImperial)
      {
        // Imperial values are compared with the same truncated products the forward path saves.
        // For example, 500 * 1.609344 = 804.672 becomes 804, so a saved 804 maps back to index 1.
        // A value saved while metric was active, such as 1000, matches nothing here and falls
        // through to the passed index.
        if (value == (int) (250 * factor))
        {
          index = 0;
          
        }
        else if (value == (int) (500 * factor))
        {
          index = 1;
        }
        else if (value == (int) (1000 * factor))
        {
          index = 2;
        }
        else if (value == (int) (2000 * factor))
        {
          index = 3;
        }
        else if (value == (int) (3000 * factor))
        {
          index = 4;
        }
        else if (value == (int) (4000 * factor))
        {
          index = 5;
        }
        else if (value == (int) (5000 * factor))
        {
          index = 6;
        }
        else if (value == (int) (6000 * factor))
        {
          index = 7;
        }
        else if (value == (int) (7000 * factor))
        {
          index = 8;
        }
        else if (value == (int) (8000 * factor))
        {
          index = 9;
        }
        else if (value == (int) (9000 * factor))
        {
          index = 10;
        }
        else if (value == (int) (10000 * factor))
        {
          index = 11;
        }
      }

      Logger.logDebug(tag, "i mapDistanceTriggerIndexToValue(...) returnerer index: " + index);

      return index;
    }
  }

  /**
   * Starts BackgroundSoundService with the meters for the current spinner position and a fixed
   * time of 330 seconds, both passed as string extras.
   */
  private void playExampleAudioSound()
  {
    Logger.logDebug(tag, "i playExampleAudioSound(...) 1");

    Spinner spinner = (Spinner) findViewById(R.id.distanceBetweenAudioUpdates_spinner);
    String distanceInMeterString = String.valueOf(mapDistanceTriggerIndexToValue(spinner.getSelectedItemPosition(), 0, true));
    
    Intent speechServiceIntent = new Intent(this, com.blogspot.fentevo.gps.location.saver.BackgroundSoundService.class);
	      
	  speechServiceIntent.putExtra("distanceInMeter", String.valueOf(distanceInMeterString));
	  speechServiceIntent.putExtra("timeInSeconds", String.valueOf(330));
	  
	  startService(speechServiceIntent);

  }
  
  /**
   * Only the play-example button has a case; any other view id does nothing beyond the log line.
   */
  public void clickButtonHandler(View view) 
  {
    Logger.logDebug(tag, "i clickButtonHandler(...) 1");

    switch (view.getId())
    {
    	case R.id.playAudioSpeechExample_button:
             Logger.logDebug(tag, "i clickButtonHandler(...) for playAudioSpeechExample_button");
             playExampleAudioSound();
             break;
    }
  }

  /**
   * Saves the flag as the string "true" or "false", which onCreate reads back with
   * Boolean.valueOf. When off, the spinner is made unclickable and dimmed to 0.2 alpha; when on,
   * it is restored to full alpha.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
  {
    Logger.logDebug(tag, "i onCheckedChanged(...) 1");
    
    Spinner spinner = (Spinner) findViewById(R.id.distanceBetweenAudioUpdates_spinner);
    		    
    switch (buttonView.getId()) 
    {
    	case R.id.enableAudioSpeech_switch:
    		if (isChecked)
    		{
    			Logger.logDebug(tag, "i onCheckedChanged(...) for enableAudioSpeech_switch - enabled");
    			AppUtils.savePreferenceString(MainActivity.activity,"audioSpeechEnabledId","true");
    			  spinner.setClickable(true);
    		      spinner.setAlpha(1f);
    		}
    		else
    		{
    			  AppUtils.savePreferenceString(MainActivity.activity,"audioSpeechEnabledId","false");
    			  spinner.setClickable(false);
    		      spinner.setAlpha(0.2f);
    		}
    		break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_audio_settings);
    Logger.logDebug(tag, "i onCreate(...) 1");
    
	    resources = getResources();
	    activity = this;
	    Logger.logDebug(tag, "i onCreate(...) 2");
	    
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
	    {
	          // Show the Up button in the action bar.
	  	      ActionBar mActionBar = getActionBar();
	  	      Logger.logDebug(tag, "i onCreate(...) 3");
	  	      
	  	      if (mActionBar != null)
	  	      {
	  	    	  mActionBar.setDisplayHomeAsUpEnabled(true);
	  	      }
	    }
		  
		  // Passing this activity as the init listener means onInit is called once the engine has
		  // finished setting up.
		  textToSpeech = new TextToSpeech(this, this);
		  
		  // read the saved settings
		  String tmp = AppUtils.getStringPreference(MainActivity.activity,"audioSpeechEnabledId");
		  boolean audioSpeechEnabledTmp = false;
		  
		  // A missing preference leaves speech disabled, and any string other than "true" (in any
		  // letter case) also reads as false.
		  if (tmp != null) audioSpeechEnabledTmp = Boolean.valueOf(tmp);
	    
	    Switch switchTmp = (Switch) findViewById(R.id.enableAudioSpeech_switch);
	    Spinner spinner = (Spinner) findViewById(R.id.distanceBetweenAudioUpdates_spinner);
	    
      SeekBar volumeSeekBar = (SeekBar) findViewById(R.id.audioVolume_seekBar);
    
      TextView yourPhoneLanguageTextView = (TextView) findViewById(R.id.yourPhoneLanguage_textView);
	    
	    // Get the amount of music volume
	    audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    volume = currentVolume;
	    
	    // Casting to double before dividing avoids integer division, which would give 0 below the
	    // maximum. Example: current 7 of max 15 gives 46.67, which truncates to progress 46.
	    double progressDouble = (double)currentVolume / maxVolume * 100;
	    int progress = (int)progressDouble;
	    
	    Logger.logDebug(tag, "i onCreate (...), maxVolume: " + maxVolume + ", current volume: " + currentVolume + ", progress: " + progress);
	    volumeSeekBar.setProgress(progress);
	    
	    boolean useMetric = AppUtils.usesMetricDistance(activity);
	    boolean useImperial = AppUtils.usesImperialDistance(activity);
	    AppUtils.usesNauticalMiles(activity);
	    
    	yourPhoneLanguageTextView.setText(String.valueOf(Locale.getDefault()));
    	
   	      // Set the chosen values
    	  switchTmp.setChecked(audioSpeechEnabledTmp);
    	
    	  // When enabled, only clickability is set, so the spinner keeps its default alpha.
    	  if (audioSpeechEnabledTmp)
    	  {
    		  spinner.setClickable(true);
    	  }
    	  else
    	  {
    		  spinner.setClickable(false);
    	      spinner.setAlpha(0.2f);
    	  }
	    
		  // The listeners are attached after setChecked, so restoring the saved state does not
		  // call onCheckedChanged and save it again.
		  switchTmp.setOnCheckedChangeListener(this);
		  spinner.setOnItemSelectedListener(this);

      volumeSeekBar.setOnSeekBarChangeListener(this);
    	  
    	List<String> list = new ArrayList<String>();
        
    	String tmp1 = resources.getString(R.string.Every);
        String unit = "";
        
        if (useMetric) 
    	{
    		unit = resources.getString(R.string.Km);
    	}
    	else if (useImperial) 
    	{
    		unit = resources.getString(R.string.Miles);
    	} 
    	
    	// Twelve labels in this order. Each position is an index that
    	// mapDistanceTriggerIndexToValue converts, so adding or reordering an entry needs the
    	// same change there. If neither unit setting applies, the unit text is empty.
    	list.add(tmp1 + " 0.25 " + unit);
        list.add(tmp1 + " 0.5 " + unit);
        list.add(tmp1 + " 1 " + unit);
        list.add(tmp1 + " 2 " + unit);
        list.add(tmp1 + " 3 " + unit);
        list.add(tmp1 + " 4 " + unit);
        list.add(tmp1 + " 5 " + unit);
        list.add(tmp1 + " 6 " + unit);
        list.add(tmp1 + " 7 " + unit);
        list.add(tmp1 + " 8 " + unit);
        list.add(tmp1 + " 9 " + unit);
        list.add(tmp1 + " 10 " + unit);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
     
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
     
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        
	    	// read saved selection
        int chosenDistance = AppUtils.getIntPreference(MainActivity.activity, "audioSpeechChoosenDistanceTriggerId");
        
        // A non-positive stored value leaves the spinner on its first entry without running the
        // reverse lookup.
        if (chosenDistance > 0)
        {
        	int index = 0;
            
            // Index 0 is the fallback that is returned when the stored meters match no entry.
            index = mapDistanceTriggerIndexToValue(index, chosenDistance, false);
            spinner.setSelection(index);
        }
        
        Logger.logDebug(tag, "i onCreate(...) 10");
        
  	  if (MainActivity.tracker != null)
      {
  		  MainActivity.tracker.set("&cd", "/AudioActivity");
  		  MainActivity.tracker.send(MapBuilder.createAppView().build());
      }

    adView =  (PublisherAdView) this.findViewById(R.id.ad_view);

    // Ads load only when AppUtils reports that this install shows them; otherwise the view is left
    // empty.
    if (AppUtils.showsAds(this))
    {

      // Create an ad request.
      PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

      // Start loading the ad into the ad view.
      PublisherAdRequest adRequest = adRequestBuilder.build();

      adView.loadAd(adRequest);
    }
    
  }

  @Override
  protected void onDestroy() {
    Logger.logDebug(tag, "i onDestroy(...) 1");

    // Stops any speech in progress and releases the engine before the activity goes away; the ad
    // view is destroyed too when the layout provided one.
    if (textToSpeech != null) 
    {
        textToSpeech.stop();
        textToSpeech.shutdown();
    }

    if (adView != null) adView.destroy();

    super.onDestroy();
  }
  
  @Override
  public void onInit(int status) {
    Logger.logDebug(tag, "i onInit(...) 1");


  }

	/**
	 * Saves the meters for the chosen position, not the position itself, so onCreate has to map
	 * them back. For imperial, position 0 saves 402 (250 * 1.609344, truncated).
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.logDebug(tag, "i onItemSelected(...) 1, listIndex: " + position);
        switch (parent.getId()) 
	    {
        	case R.id.distanceBetweenAudioUpdates_spinner:
        		Logger.logDebug(tag, "i onItemSelected(...) distanceBetweenAudioUpdates_spinner listIndex: " + position);
        		
        		int intChoosen = mapDistanceTriggerIndexToValue(position, 0, true);
			  
        		AppUtils.savePreferenceInt(MainActivity.activity, "audioSpeechChoosenDistanceTriggerId", intChoosen);
        		
        		break;
        	
	    }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Logger.logDebug(tag, "i onNothingSelected(...) ");
	}
  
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

	@Override
	public void onPause() {
        // The ad is paused before the superclass pause, and onResume resumes it only after the
        // superclass resume.
        if (adView != null) adView.pause();

        super.onPause();

	}

	/**
	 * Converts progress from 0 to 100 back to device steps without applying it. Example: progress
	 * 46 with a maximum of 15 gives 6.9, which truncates to 6.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		double percent = (double)progress / 100;
		volume = (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent);
	}

	@Override
	public void onResume() {
		super.onResume();

        if (adView != null) adView.resume();
	}
	
	 @Override
	  public void onStartTrackingTouch(SeekBar seekBar) {
		  Logger.logDebug("AudioActivity", "i onStartTrackingTouch(...)");
	}
	 
	 @Override
	  public void onStopTrackingTouch(SeekBar seekBar) {
		  Logger.logDebug("AudioActivity", "i onStopTrackingTouch(...)");
		  // A result of zero is raised to 1, so releasing the bar never fully mutes the stream;
		  // flags 0 asks for no volume UI or sound feedback.
		  if (volume == 0) volume = 1;
		  
		  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	 }
}
