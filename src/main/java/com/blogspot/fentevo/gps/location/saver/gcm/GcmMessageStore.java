/*
 * Turns an incoming push text into the waiting message: four string settings are written, then a
 * broadcast limited to this app's package announces it.
 */
package com.blogspot.fentevo.gps.location.saver.gcm;

import android.content.Context;
import android.content.Intent;

import com.blogspot.fentevo.gps.location.saver.AppUtils;

/** Keeps a pushed text as the waiting message, which MainActivity's dialog shows. */
public final class GcmMessageStore {
	/** Stores message as the whole waiting message (no title, no update) and tells MainActivity's receiver. */
	public static void saveMessage(Context context, String message) {
		// The title and gcmMessage_updaye are set to null so nothing from an earlier message is
		// shown beside this one.
		AppUtils.saveStringSetting(context, "gcmMessage_title", null);
		AppUtils.saveStringSetting(context, "gcmMessage_message", message);
		AppUtils.saveStringSetting(context, "gcmMessage_updaye", null);
		AppUtils.saveStringSetting(context, "gcmMessage_waiting", "true");
		context.sendBroadcast(new Intent("com.blogspot.fentevo.gps.location.saver.gcm.DISPLAY_GCM_MESSAGE")
				.setPackage(context.getPackageName()));
	}
}
