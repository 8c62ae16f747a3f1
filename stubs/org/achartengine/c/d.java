// Stand-in for AChartEngine (not served by any registry here): a multiple-series renderer's settings; it draws nothing.
package org.achartengine.c;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class d {
	public final List<e> renderers = new ArrayList<e>();
	public String chartTitle, xTitle, yTitle;
	public double xMin, xMax, yMin, yMax;
	public int axesColor, labelsColor, xLabels, yLabels;
	public float chartTitleTextSize, labelsTextSize, legendTextSize, axisTitleTextSize, pointSize;
	public int[] margins;
	/** Limits as {xMin, xMax, yMin, yMax}. */
	public double[] panLimits, zoomLimits;
	public boolean showGrid, zoomButtonsVisible;
	public Paint.Align xLabelsAlign, yLabelsAlign;

	public void a(e renderer) {
		renderers.add(renderer);
	}

	public int c() {
		return renderers.size();
	}

	public e a(int index) {
		return renderers.get(index);
	}

	public void a(String title) {
		chartTitle = title;
	}

	public void b(String title) {
		xTitle = title;
	}

	public void c(String title) {
		yTitle = title;
	}

	public void a(double min) {
		xMin = min;
	}

	public void b(double max) {
		xMax = max;
	}

	public void c(double min) {
		yMin = min;
	}

	public void d(double max) {
		yMax = max;
	}

	public void b(int color) {
		axesColor = color;
	}

	public void c(int color) {
		labelsColor = color;
	}

	public void o(int count) {
		xLabels = count;
	}

	public void q(int count) {
		yLabels = count;
	}

	public void a(float size) {
		chartTitleTextSize = size;
	}

	public void b(float size) {
		labelsTextSize = size;
	}

	public void c(float size) {
		legendTextSize = size;
	}

	public void e(float size) {
		axisTitleTextSize = size;
	}

	public void f(float size) {
		pointSize = size;
	}

	/** Margins as {top, left, bottom, right}. */
	public void a(int[] margins) {
		this.margins = margins;
	}

	public void a(double[] limits) {
		panLimits = limits;
	}

	public void b(double[] limits) {
		zoomLimits = limits;
	}

	public void c(boolean show) {
		showGrid = show;
	}

	public void d(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void a(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void b(Paint.Align align) {
		yLabelsAlign = align;
	}
}
