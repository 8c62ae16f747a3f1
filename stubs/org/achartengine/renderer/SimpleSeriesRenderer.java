// Stand-in for AChartEngine (not served by any registry here): a series renderer's colour; it draws nothing.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	public int color;

	public void setColor(int color) {
		this.color = color;
	}
}
