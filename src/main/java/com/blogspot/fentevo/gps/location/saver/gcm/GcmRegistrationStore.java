/*
 * Stores or clears the registration id and package name as two string settings, and keeps
 * GCMRegistrar's registered-on-server flag in step with them. register saves first and then reads
 * the id back to confirm it.
 */
package com.blogspot.fentevo.gps.location.saver.gcm;

import android.content.Context;

import com.blogspot.fentevo.gps.location.saver.AppUtils;
import com.google.android.gcm.GCMRegistrar;

/**
 * Keeps the device's GCM registration in the app's settings; being kept there counts as
 * registered on the server.
 */
public final class GcmRegistrationStore {
	private static final String ID = "gcmRegistrationId";
	private static final String PACKAGE = "gcmRegistrationPackage";

	public static void saveRegistration(Context context, String registrationId, String packageName) {
		AppUtils.saveStringSetting(context, ID, registrationId);
		AppUtils.saveStringSetting(context, PACKAGE, packageName);
		// The flag is set only after both settings are written.
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	public static void removeRegistration(Context context, String registrationId) {
		AppUtils.saveStringSetting(context, ID, null);
		AppUtils.saveStringSetting(context, PACKAGE, null);
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	/** Saves the registration and answers whether it was kept. */
	public static boolean register(Context context, String registrationId, String packageName) {
		saveRegistration(context, registrationId, packageName);
		// Compares against what the settings now hold; a null registrationId is saved first and
		// then throws NullPointerException here.
		return registrationId.equals(AppUtils.getStringSetting(context, ID));
	}
}
