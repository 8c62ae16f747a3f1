// Stand-in for Google Analytics v3's hit builder (not served by any registry here): builds a hit's fields.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> fields = new HashMap<String, String>();

	/** An event hit; a null value is left out. */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
				.set("&ev", value == null ? null : value.toString());
	}

	/** A screen view hit. */
	public static MapBuilder createAppView() {
		// The hit type here is "screenview", whereas the v3 library's createAppView sets
		// "appview".
		return new MapBuilder().set("&t", "screenview");
	}

	/** Sets a field (null removes it). */
	public MapBuilder set(String key, String value) {
		if (value == null)
			fields.remove(key);
		else
			fields.put(key, value);
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
