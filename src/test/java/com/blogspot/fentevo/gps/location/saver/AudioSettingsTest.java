/*
 * Exercises the voice feedback screen: switching speech on, choosing a distance trigger, playing
 * the spoken example through BackgroundSoundService, and moving the volume slider. Each test
 * destroys and reopens the screen to check that the choices were kept in preferences.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingsTest
{
	/**
	 * Cached per test, so every reopening uses the same intent the options row started the first
	 * time.
	 */
	private Intent voiceScreen;

	private ActivityController<AudioActivity> open(MainActivity main)
	{
		if (voiceScreen == null)
			voiceScreen = AppDriver.tap(main, "voiceFeedBackButton");
		ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class, voiceScreen).setup();
		OptionsTabTest.idle();
		return controller;
	}

	private static Spinner spinner(AudioActivity audio)
	{
		return (Spinner) audio.findViewById(R.id.distanceBetweenAudioUpdates_spinner);
	}

	@Test
	public void voiceSettingsAreKeptAndTheExampleIsSpoken()
	{
		MainActivity main = AppDriver.start(true);
		ActivityController<AudioActivity> controller = open(main);
		AudioActivity audio = controller.get();
		Switch voice = (Switch) audio.findViewById(R.id.enableAudioSpeech_switch);
		assertFalse(voice.isChecked());
		// The distance spinner stays unclickable while speech is off and becomes clickable once
		// the switch is turned on.
		assertFalse(spinner(audio).isClickable());
		voice.performClick();
		assertTrue(spinner(audio).isClickable());
		assertEquals("Every 2 miles", spinner(audio).getItemAtPosition(3));
		spinner(audio).setSelection(3);
		OptionsTabTest.idle();
		// Position 3 is stored as 3218 in the trigger preference.
		assertEquals(3218, AppUtils.getIntPreference(main, "audioSpeechChoosenDistanceTriggerId"));

		while (shadowOf(audio).getNextStartedService() != null);
		audio.findViewById(R.id.playAudioSpeechExample_button).performClick();
		Intent example = shadowOf(audio).getNextStartedService();
		assertEquals(".BackgroundSoundService", example.getComponent().getShortClassName());
		// Creates the service and delivers one start command for the intent the button produced.
		Robolectric.buildService(BackgroundSoundService.class, example).create().startCommand(0, 1);
		// Language availability is added first, then onInit is called by hand with SUCCESS so the
		// service goes on to speak.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("2.0 miles in 5 minutes, 30 seconds", shadowOf(speech).getLastSpokenText());

		// Destroying and reopening checks that the switch state and spinner position come back
		// from stored settings.
		controller.pause().stop().destroy();
		audio = open(main).get();
		assertTrue(((Switch) audio.findViewById(R.id.enableAudioSpeech_switch)).isChecked());
		assertEquals(3, spinner(audio).getSelectedItemPosition());
		assertEquals(3218, AppUtils.getIntPreference(main, "audioSpeechChoosenDistanceTriggerId"));
	}

	@Test
	public void metricDistancesAndTheVolumeSlider()
	{
		MainActivity main = AppDriver.start(true);
		// The km unit is stored before the screen opens, so the spinner lists metric distances and
		// position 2 stores 1000.
		AppUtils.savePreferenceString(main, "choosenDistanceUnit", "km");
		ActivityController<AudioActivity> controller = open(main);
		AudioActivity audio = controller.get();
		spinner(audio).setSelection(2);
		OptionsTabTest.idle();
		assertEquals(1000, AppUtils.getIntPreference(main, "audioSpeechChoosenDistanceTriggerId"));
		controller.pause().stop().destroy();
		audio = open(main).get();
		assertEquals("Every 1 km", spinner(audio).getSelectedItem());

		AudioManager audioManager = (AudioManager) audio.getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		SeekBar volume = (SeekBar) audio.findViewById(R.id.audioVolume_seekBar);
		audio.onProgressChanged(volume, 50, true);
		audio.onStopTrackingTouch(volume);
		// Progress 50 must leave the music stream at half its maximum, rounded down by integer
		// division.
		assertEquals(max / 2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The slider never mutes the stream.
		audio.onProgressChanged(volume, 0, true);
		audio.onStopTrackingTouch(volume);
		assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
