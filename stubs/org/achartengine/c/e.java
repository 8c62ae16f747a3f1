// Stand-in for AChartEngine (not served by any registry here): a series renderer's settings; it draws nothing.
package org.achartengine.c;

public class e {
	public int color;
	public org.achartengine.a.d pointStyle;
	public boolean fillPoints;

	public void a(int color) {
		this.color = color;
	}

	public void a(org.achartengine.a.d style) {
		pointStyle = style;
	}

	public void a(boolean fill) {
		fillPoints = fill;
	}
}
