/*
 * Handles Google Cloud Messaging callbacks. An incoming message sets the "gcmMessage_waiting"
 * setting, is saved through MainActivity.saveGcmMessage, is announced by a broadcast limited to
 * this app's package, and is shown as a status bar notification that opens MainActivity.
 * Deleted-message notices are stored and shown the same way, registration ids are saved or removed
 * through GcmRegistrationStore, and errors are only logged.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.blogspot.fentevo.gps.location.saver.gcm.GcmMessageStore;
import com.blogspot.fentevo.gps.location.saver.gcm.GcmRegistrationStore;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
		// The base class receives the sender ID this service answers for.
		super("YOUR_GCM_SENDER_ID");
	}

	@SuppressWarnings("hiding")
    private static void generateNotification(Context context, String message) {
    	Logger.logDebug("GCMIntentService", "i generateNotification(...) 1");
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, message, when);

		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
            	  notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(0, notification);
		Logger.logDebug("GCMIntentService", "i generateNotification(...) 2");
		
    }
    
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Logger.logDebug("GCMIntentService", "Received deleted messages notification");
        // The number of messages the server dropped is formatted into the gcm_deleted string.
        String message = getString(R.string.gcm_deleted, total);
        GcmMessageStore.saveMessage(context, message);
        generateNotification(context, message);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Logger.logDebug("GCMIntentService", "i onMessage(...) 1 Received message");
        String message = intent.getExtras().getString("message");
        Logger.logDebug("GCMIntentService", "i onMessage(...) 2");
        // The waiting flag is written before the broadcast, so a receiver reacting to it can
        // already read it.
        AppUtils.saveStringSetting(context, "gcmMessage_waiting", "true");
        
        
        Logger.logDebug("GCMIntentService", "i onMessage(...) 3");
        MainActivity.saveGcmMessage(context, intent);
        // setPackage restricts delivery to receivers inside this app.
        context.sendBroadcast(new Intent("com.blogspot.fentevo.gps.location.saver.gcm.DISPLAY_GCM_MESSAGE")
                .setPackage(context.getPackageName()));
        generateNotification(context, message);
        Logger.logDebug("GCMIntentService", "i onMessage(...) 4");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Logger.logDebug("GCMIntentService", "i onRegistered(...), Device registered: regId = " + registrationId);
        // The registration id is stored together with this app's package name.
        GcmRegistrationStore.saveRegistration(context, registrationId, getApplicationContext().getPackageName());
        Logger.logDebug("GCMIntentService", "i onRegistered(...) 2");
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Logger.logDebug("GCMIntentService", "i onUnregistered(...) 1");
        // Only a registration recorded as known to the server is removed from the store.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GcmRegistrationStore.removeRegistration(context, registrationId);
        } else {
            Logger.logDebug("GCMIntentService", "Ignoring unregister callback");
        }
        Logger.logDebug("GCMIntentService", "i onUnregistered(...) 2");
    }

    @Override
    public void onError(Context context, String errorId) {
        Logger.logDebug("GCMIntentService", "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Logger.logDebug("GCMIntentService", "Received recoverable error: " + errorId);
        // The base class decides the return value, which tells GCM whether to retry.
        return super.onRecoverableError(context, errorId);
    }
}
