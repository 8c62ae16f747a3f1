// Stand-in for Google Play services maps (not served by any registry here): a line on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	public final List<LatLng> points;
	public int color;
	public float width;

	public Polyline(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setWidth(float width) {
		this.width = width;
	}
}
