// Stand-in for Google Analytics v3's tracker (not served by any registry here): keeps the hits it is sent in memory; nothing leaves the device.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	/** Every hit sent, with the tracker's fields (e.g. "&cd", the screen name) merged in. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private final Map<String, String> fields = new HashMap<String, String>();

	/** Sets a field for later hits (null removes it). */
	public synchronized void set(String key, String value) {
		if (value == null)
			fields.remove(key);
		else
			fields.put(key, value);
	}

	/**
	 * Unlike the library, there is no rate limit and no dispatch: the merged hit is only recorded.
	 */
	public synchronized void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		hits.add(sent);
	}
}
