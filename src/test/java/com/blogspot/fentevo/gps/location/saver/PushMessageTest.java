/*
 * Hands push intents to GCMIntentService by hand and checks what the user then sees. Normal users
 * get a notification and a dialog at the next start; beta users get a dialog at once. It also
 * follows registration with the push service and the app server across starts with and without a
 * network. Each restart clears recorded dialogs, so the latest dialog always comes from that
 * start.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest
{
	/** A new process starts with the receiver unregistered; the sandbox keeps statics from earlier tests. */
	@Before
	public void freshProcess() throws Exception
	{
		// The name must match MainActivity's field exactly, or getDeclaredField throws
		// NoSuchFieldException.
		Field registered = MainActivity.class.getDeclaredField("gcmReceiverRegistered");
		registered.setAccessible(true);
		registered.setBoolean(null, false);
	}

	/** Hands an intent to GCMIntentService as the push service does, and runs its worker and the main looper. */
	private static void deliver(Intent intent)
	{
		// The service is created and given the intent directly. Background loopers are idled
		// before the main one, so work they post to the main thread also runs.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onStartCommand(intent, 0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper != Looper.getMainLooper())
				shadowOf(looper).idle();
		OptionsTabTest.idle();
	}

	private static Intent push(String title, String message)
	{
		// A message with a title, a text and an empty update extra.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title)
				.putExtra("message", message).putExtra("update", "");
	}

	private static MainActivity restart()
	{
		AppDriver.controller.pause().stop().destroy();
		// Clearing recorded dialogs makes getLatestAlertDialog after the start return only what
		// that start showed, or null.
		ShadowAlertDialog.reset();
		return AppDriver.start(true);
	}

	private static Intent nextService()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void messageIsNotifiedAndShownAtTheNextStart()
	{
		MainActivity main = AppDriver.start(true);
		deliver(push("News", "Version 2 is out"));
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0: its ticker is the message and its content intent opens MainActivity,
		// while no dialog shows yet.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Version 2 is out", notification.tickerText.toString());
		assertEquals(".MainActivity", shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		restart();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News", shadowOf(dialog).getTitle());
		assertEquals("Version 2 is out", shadowOf(dialog).getMessage());
		// A third start shows nothing, so a stored message is shown only once.
		restart();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void betaUsersSeeMessagesAtOnceAndNotAgainAtTheNextStart()
	{
		MainActivity main = AppDriver.start(true);
		AppUtils.saveBooleanSetting(main, "isBetaUserId", true);
		deliver(push("News", "Version 2 is out"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Version 2 is out", shadowOf(dialog).getMessage());

		// A deleted_messages push reports the server's count, 3, in a dialog.
		ShadowAlertDialog.reset();
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "3"));
		assertEquals("3 messages were deleted on the server", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		restart();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void registersOnStartWhenANetworkIsThere()
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the real network info so it can be restored after a start with none.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network, the start starts no registration service and the app is not
		// registered on the server.
		MainActivity main = AppDriver.start(true);
		assertNull(nextService());
		assertFalse(GCMRegistrar.isRegisteredOnServer(main));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		main = restart();
		// With a network, the start starts a registration service. Delivering that intent back
		// registers the app on the server and stores its registration_id.
		Intent registration = nextService();
		String id = registration.getStringExtra("registration_id");
		deliver(registration);
		assertTrue(GCMRegistrar.isRegisteredOnServer(main));
		assertEquals(id, AppUtils.getStringSetting(main, "gcmRegistrationId"));

		// An unregistered reply clears the server flag and sets the stored id to an empty string.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", id));
		assertFalse(GCMRegistrar.isRegisteredOnServer(main));
		assertEquals("", AppUtils.getStringSetting(main, "gcmRegistrationId"));

		// Known to the push service but not to the app server: the start registers it off the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main = restart();
		assertTrue(GCMRegistrar.isRegisteredOnServer(main));
		assertEquals(id, AppUtils.getStringSetting(main, "gcmRegistrationId"));

		// A push service that is out of reach is asked again.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// The retry starts a registration service again, whose registration_id differs from the
		// stored one.
		assertNotEquals(id, nextService().getStringExtra("registration_id"));
	}
}
