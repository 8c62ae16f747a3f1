// Stand-in for AChartEngine (not served by any registry here): a multiple-series renderer's settings; it draws nothing.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	public final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	public String chartTitle, xTitle, yTitle;
	/**
	 * These bounds start at 0 here, while in AChartEngine an axis bound that was never set is
	 * worked out from the data.
	 */
	public double xMin, xMax, yMin, yMax;
	/**
	 * Label counts start at 0 here, while AChartEngine's renderer starts both at 5.
	 */
	public int axesColor, labelsColor, xLabels, yLabels;
	public float chartTitleTextSize, labelsTextSize, legendTextSize, axisTitleTextSize, pointSize;
	/**
	 * This stays null until it is set here, while AChartEngine's renderer starts with margins of
	 * 20, 30, 10 and 20.
	 */
	public int[] margins;
	/** Limits as {xMin, xMax, yMin, yMax}. */
	public double[] panLimits, zoomLimits;
	public boolean showGrid, zoomButtonsVisible;
	public Paint.Align xLabelsAlign, yLabelsAlign;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	/** Margins as {top, left, bottom, right}. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setPanLimits(double[] limits) {
		panLimits = limits;
	}

	public void setZoomLimits(double[] limits) {
		zoomLimits = limits;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}
}
