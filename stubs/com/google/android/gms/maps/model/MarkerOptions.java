// Stand-in for Google Play services maps (not served by any registry here): a marker's settings, builder style.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	public LatLng position;
	public String title;
	public String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
