// Stand-in for the GCM client library (not served by any registry here): hands the local push service's intents to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + senderIds[0]);
		this.senderIds = senderIds;
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	/** Whether to register again after errorId; the base says yes. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * RECEIVE: a message, or with "message_type" "deleted_messages" the count "total_deleted".
	 * REGISTRATION: "registration_id", "unregistered" or "error" ("SERVICE_NOT_AVAILABLE" is recoverable).
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				int total = 0;
				try {
					total = Integer.parseInt(intent.getStringExtra("total_deleted"));
				} catch (NumberFormatException e) {
				}
				onDeletedMessages(this, total);
			} else {
				onMessage(this, intent);
			}
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String id = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			// A recoverable error registers again at once with a new id, whereas the library
			// retries later with exponential backoff.
			if (id != null)
				onRegistered(this, id);
			else if (unregistered != null)
				onUnregistered(this, unregistered);
			else if (error == null)
				return;
			else if (!"SERVICE_NOT_AVAILABLE".equals(error))
				onError(this, error);
			else if (onRecoverableError(this, error))
				GCMRegistrar.register(this, senderIds);
		}
	}
}
