// Stand-in for AChartEngine (not served by any registry here): an XY series renderer's settings; it draws nothing.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	/**
	 * This stays null until it is set here, while AChartEngine defaults it to POINT.
	 */
	public PointStyle pointStyle;
	public boolean fillPoints;

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}
}
