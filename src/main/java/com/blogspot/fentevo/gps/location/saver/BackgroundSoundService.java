package com.blogspot.fentevo.gps.location.saver;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class BackgroundSoundService extends Service implements TextToSpeech.OnInitListener {

	private TextToSpeech textToSpeech;
	int distanceInMeters = 0;
	int timeInSeconds = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.logDebug("BackgroundSoundService", "i onCreate(...) 1");

		textToSpeech = new TextToSpeech(this, this);
	}

	/**
	 * Overriden method to free used resources by
	 * TTS
	 */
	@Override
	public void onDestroy() {
		Logger.logDebug("BackgroundSoundService", "i onDestroy(...) 1");
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}

		super.onDestroy();

	}

	/**
	 * Called when the text to speech engine has been initialized
	 */
	@Override
	public void onInit(int status) {
		Logger.logDebug("BackgroundSoundService", "i onInit(...) 1");

		// Make sure Text To Speech has been initialized OK
		if (status == TextToSpeech.SUCCESS) {

			// Set the text to speech language
			//  --- Nota bene: currently will only read in english
			int result = textToSpeech.setLanguage(Locale.US);

			// Check that the setting was ok
			boolean languageWasSupported = false;
			// On missing or unsupported language data nothing is spoken, and the service stops
			// itself below.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Logger.logError ("BackgroundSoundService", "i onInit(...), This Language is not supported");
			} else {
				languageWasSupported = true;
			}

			if (languageWasSupported) {
				// stopSelf leads to onDestroy, which stops and shuts down the engine, so the
				// service stops itself once the utterance is done.
				textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
					@Override
					public void onUtteranceCompleted(String utteranceId) {
						stopSelf();
					}
				});
				// Reads the values stored by onStartCommand. If none were parsed, both stay 0 and
				// the "recording started" phrase is spoken.
				speakOut(distanceInMeters, timeInSeconds);
				return;
			}

		} else {
			Logger.logError ("BackgroundSoundService", "i onInit(...), Initilization Failed!");
		}

		Logger.logDebug ("BackgroundSoundService", "i onCreate(...) 2");
		// Nothing is spoken, so the service stops at once.
		stopSelf();


	}

	/**
	 * Speaks the given distance and time.
	 * Notice: This currently is in English
	 */
	private void speakOut(int meters, int timeInSeconds) {
		Logger.logDebug("BackgroundSoundService", "i speakOut() 1, meters: " + meters + ", timeInSeconds: " + timeInSeconds);
		boolean usesMetric = AppUtils.usesMetricDistance(MainActivity.activity);
		boolean usesImperialNotNautical = AppUtils.usesImperialDistance(MainActivity.activity);
		boolean usesNauticalMiles = AppUtils.usesNauticalMiles(MainActivity.activity);

		Locale defaultLocale = Locale.getDefault();
		Logger.logDebug("BackgroundSoundService", "i speakOut(), defaultLocale: " + defaultLocale + ", country:  " +defaultLocale.getCountry() + ", language: "+ defaultLocale.getLanguage() );

		String textToSpeak = "";
		Resources resources = MainActivity.resources;

		if (meters > 0) {
			String unitsNameCurrentLanguage = "";

			double distanceAsDouble = 0;
			// If no distance unit is chosen, the distance stays 0 and the unit name stays empty,
			// which gives "0.0".
			if (usesMetric) {
				distanceAsDouble = meters / 1000D;
				unitsNameCurrentLanguage = resources
						.getString(R.string.Km);
			} else if (usesImperialNotNautical) {
				// The statute mile is 1609.344 m, so 3218 m formats as "2.00".
				distanceAsDouble = meters / 1609.344D;
				unitsNameCurrentLanguage = resources
						.getString(R.string.Miles);
			} else if (usesNauticalMiles) {
				// 1852 m per nautical mile, so 3704 m formats as "2.00".
				distanceAsDouble = meters / 1852D;
				unitsNameCurrentLanguage = resources
						.getString(R.string.NauticalMiles);
			}

			NumberFormat.getNumberInstance(defaultLocale);
			String pattern="%.2f";
			String distanceAsString = String.format(defaultLocale, pattern, distanceAsDouble);
			Logger.logDebug("BackgroundSoundService", "i speakOut() 2, distanceAsDouble: " + distanceAsDouble + ", distanceAsString: " + distanceAsString );


			String lang = defaultLocale.getLanguage();
			if (lang.equals("nb") || lang.equals("nb_NO")){
				Logger.logDebug("BackgroundSoundService", "i speakOut(), detected norwegian language, distanceAsString: " + distanceAsString);

				Logger.logDebug("BackgroundSoundService", "i speakOut(), setting special format for number for nowegian, distanceAsString: " + distanceAsString);

			}
			// Drop one trailing zero
			if (distanceAsString.lastIndexOf("0") == (distanceAsString.length() - 1)) {
				distanceAsString = distanceAsString.substring(0, distanceAsString.length() - 1);
			}

			String totalTimeInText = "";
			totalTimeInText = AppUtils.formatDurationWords(timeInSeconds, true);

			textToSpeak = distanceAsString + " "
					+ unitsNameCurrentLanguage + " "
					+ resources.getString(R.string.inEnglish)
					+ " " + totalTimeInText;
		}

		else if (meters == 0 && timeInSeconds == 0){
			textToSpeak = resources.getString(R.string.RecordingStarted_inEnglish);
		}

		Logger.logDebug("BackgroundSoundService", "i speakOut() to speak: '" + textToSpeak + "'");
		textToSpeech.setSpeechRate(0.8f);
        // QUEUE_FLUSH discards any utterance still queued.
        // The utterance id makes the engine report when the utterance is done.
        HashMap<String, String> utterance = new HashMap<String, String>();
        utterance.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speakOut");
        textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, utterance);


	}

	@Override
	public void onLowMemory() {
		Logger.logError("BackgroundSoundService", "i onLowMemory()");

	}

	@Override
	public void onStart(Intent intent, int startid) {
		Logger.logDebug("BackgroundSoundService", "i onStart(...) 1");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logDebug("BackgroundSoundService", "i onStartCommand(...) 1");

		Bundle bundle = intent != null ? intent.getExtras() : null;

		if (bundle != null) {
			String distanceAsString = bundle.getString("distanceInMeter");
			// Integer.valueOf(null) also throws NumberFormatException, so a missing or unparsable
			// extra keeps the previous value.
			try {
				this.distanceInMeters = Integer.valueOf(distanceAsString);
			} catch (NumberFormatException e) {
			}

			String totalTimeInSecondsAsString = bundle
					.getString("timeInSeconds");
			try {
				this.timeInSeconds = Integer
						.valueOf(totalTimeInSecondsAsString);
			} catch (NumberFormatException e) {
			}

			Logger.logDebug("BackgroundSoundService", "i onStartCommand(...) 2, distanceAsString: " + distanceAsString + ", totalTimeInSeconds: " + this.timeInSeconds);


		}
		// Not restarted after it is killed, since a restart would bring no distance or time to speak.
		return START_NOT_STICKY;
	}

}
