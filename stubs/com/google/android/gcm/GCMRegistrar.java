// Stand-in for the GCM client library (not served by any registry here): a local push service keeping the registration in private preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/** The local push service needs nothing from the device. */
	public static void checkDevice(Context context) {
	}

	/** The stored registration id, "" when none. */
	public static String getRegistrationId(Context context) {
		// A stored id is kept across app versions, whereas the library returns "" after a version
		// change.
		return prefs(context).getString("regId", "");
	}

	/** Makes and stores a new id (not yet on server) and hands it to the app's GCMIntentService. */
	public static void register(Context context, String... senderIds) {
		String id = UUID.randomUUID().toString();
		prefs(context).edit().putString("regId", id).putBoolean("onServer", false).commit();
		context.startService(serviceIntent(context).putExtra("registration_id", id));
	}

	/** Clears the id and hands the unregistered id to the app's GCMIntentService. */
	public static void unregister(Context context) {
		String id = getRegistrationId(context);
		prefs(context).edit().remove("regId").commit();
		context.startService(serviceIntent(context).putExtra("unregistered", id));
	}

	public static boolean isRegisteredOnServer(Context context) {
		// There is no expiry here; the library's flag lapses after a set lifespan.
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	/** Nothing is held for the activity, so nothing to release. */
	public static void onDestroy(Context context) {
	}

	private static Intent serviceIntent(Context context) {
		return new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.setClassName(context, context.getPackageName() + ".GCMIntentService");
	}
}
