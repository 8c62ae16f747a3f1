// Stand-in for AChartEngine (not served by any registry here): a series' point style.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
