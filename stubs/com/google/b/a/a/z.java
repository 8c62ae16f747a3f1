// Stand-in for Google Analytics v3's hit builder (not served by any registry here): builds a hit's fields.
package com.google.b.a.a;

import java.util.HashMap;
import java.util.Map;

public class z {
	private final Map<String, String> fields = new HashMap<String, String>();

	/** An event hit; a null value is left out. */
	public static z a(String category, String action, String label, Long value) {
		return new z().a("&t", "event").a("&ec", category).a("&ea", action).a("&el", label)
				.a("&ev", value == null ? null : value.toString());
	}

	/** A screen view hit. */
	public static z b() {
		return new z().a("&t", "screenview");
	}

	/** Sets a field (null removes it). */
	public z a(String key, String value) {
		if (value == null)
			fields.remove(key);
		else
			fields.put(key, value);
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(fields);
	}
}
