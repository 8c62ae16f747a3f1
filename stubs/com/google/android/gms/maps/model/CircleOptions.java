// Stand-in for Google Play services maps (not served by any registry here): a circle's settings, builder style.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	public int fillColor;
	public LatLng center;
	public double radius;

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double meters) {
		radius = meters;
		return this;
	}
}
