// Stand-in for Google Play services maps (not served by any registry here): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
	public final MarkerOptions options;
	public float alpha = 1;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	/**
	 * The value is only stored here, while a real Marker redraws itself on the map.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
}
