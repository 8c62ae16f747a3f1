/*
 * Turns one track's stored positions into a line chart of altitude or speed against distance
 * travelled, and hands it to AChartEngine's chart activity. onCreate reads the track id, title and
 * chart type from the intent extras into fields. startTrackChart then loads the points, builds the
 * x and y arrays, and configures a renderer and dataset through the builder helpers. The chart is
 * launched with request code 120, and the overridden startActivityForResult finishes this activity
 * for that code, so the chart screen replaces it.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackInfoChartActivity extends Activity {  
    
    /**
     * Filled in by onCreate before startTrackChart runs. header becomes the chart title, series
     * title and y-axis title. chartType selects the y values and stays "" when no actionType extra
     * is given.
     */
    Resources resources = null;
    Activity activity = null;
    String header = "";
    String chartType = "";
	
		/**
		 * For each point, x is the cumulative distance in meters from the first parsed point, and
		 * y is altitude or speed. Three good points 100 m and then 150 m apart give x values 0,
		 * 100 and 250. With a null parentId or fewer than two points the series is empty, and both
		 * axes run from 0 to 0.
		 */
		private void startTrackChart(Context context, final String parentId, Resources resources) {
		
			Logger.logDebug("TrackInfoChartActivity", "i execute(Context context, final String parentId, Resources resources), 1, parentId: " + parentId);
			List<double[]> xList = new ArrayList<double[]>();
		List<double[]> yList = new ArrayList<double[]>();
		
		List<Double> tmpYList = new ArrayList<Double>();
		List<Double> tmpXList = new ArrayList<Double>();
		
	    // maxAltitude starts at 0, so the y axis top is never below 0 even when every y value is
	    // negative.
	    Double minAltitude = 9000.0;
	    Double maxAltitude = 0.0;
	    
		Double totalDistance = new Double(0.0);
		
		if (parentId != null) {
			ArrayList<TrackPoint> trackPoints = MainActivity.positionDatabase.selectPositionsByParent(parentId, false);
		    // The size > 1 test already implies size > 0, so single-point tracks draw nothing.
		    if ( (trackPoints != null) && (trackPoints.size() > 0) && (trackPoints.size() > 1) ) {

		    	// Get the data to display
	    		Double currentTrackDistance = new Double(0.0);
	    		// One Location is reused for the current point, and prevTrackLocation gets a fresh
	    		// copy each time, so updating the current point never moves the previous one.
	    		Location currentTrackLocation = new Location("");
	    		AppUtils.usesFeet(activity);
	    		Location prevTrackLocation = null;

	    		for (int i = 0; i < trackPoints.size(); i++) {
	    			try {
		    			TrackPoint currentTrack = trackPoints.get(i);
			    		// Altitude is parsed for every point whatever the chart type. A
			    		// NumberFormatException from altitude, latitude or longitude skips the
			    		// point, even on speed charts.
			    		Double z = Double.valueOf(currentTrack.getAltitudeText());
		    			currentTrackLocation.setLatitude(Double.valueOf(currentTrack.getLatitude()));
		    			currentTrackLocation.setLongitude(Double.valueOf(currentTrack.getLongitude()));
		    			
		    			// Compute x value
		    			if (prevTrackLocation != null) {
			    			// distanceTo returns meters. The first good point has no predecessor,
			    			// so its x stays 0.
			    			totalDistance += prevTrackLocation.distanceTo(currentTrackLocation);
			    			currentTrackDistance = totalDistance.doubleValue();
		    			}
		    			
		    			// Compute y value
	    				Double y = z;
		    			if ( (chartType != null) && (chartType.equals("altitudeChartType")) ) {
		    				// The y axis is the altitudes
		    				y = Double.valueOf(trackPoints.get(i).getAltitudeText());
		    			} else if ( (chartType != null) && (chartType.equals("speedChartType")) ) {
		    				// The y axis is the speed
		    				y = (double)trackPoints.get(i).getSpeed();
		    			}
		    			
		    			tmpYList.add(y);
		    			tmpXList.add(currentTrackDistance);
		    			
		    			// Tracked for both chart types, so on a speed chart maxAltitude holds the
		    			// top speed and sets the y axis and limits.
		    			if (y > maxAltitude) {
		    				maxAltitude = y;
		    			}
		    			if (y < minAltitude) {
		    				minAltitude = y;
		    			}
	    			} catch (NumberFormatException e) {
	    				// The point is left out, and the last good point stays the previous one.
	    				continue;
	    			}
	    			
	    			// Reached only after a point parsed fully, since continue skips this step, so
	    			// the next distance is measured from the last good point.
	    			prevTrackLocation = new Location("");
	    			prevTrackLocation.setLatitude(currentTrackLocation.getLatitude());
	    			prevTrackLocation.setLongitude(currentTrackLocation.getLongitude());
	    		}
		    }
		}
		
	    String[] titles = new String[] {header};
		// Both arrays are sized from tmpYList; the two lists always grow together, so their
		// lengths match.
		double[] tmpxList = new double[tmpYList.size()];
		double[] tmpyList = new double[tmpYList.size()];
		
		for (int i = 0; i < tmpYList.size(); i++) {
			tmpxList[i] = tmpXList.get(i).doubleValue();
			tmpyList[i] = tmpYList.get(i).doubleValue();
		}
	    xList.add(tmpxList);
	    Logger.logDebug("TrackInfoChartActivity", "i execute(...) 3, tmpXList: " + Arrays.toString(tmpxList));
	    Logger.logDebug("TrackInfoChartActivity", "i execute(...) 3, tmpYList: " + Arrays.toString(tmpyList));
	    yList.add(tmpyList);
	    
	    int[] colors = new int[] { Color.BLUE };
	    PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
	    Logger.logDebug("TrackInfoChartActivity", "i execute(...) 4");
	    XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
	    Logger.logDebug("TrackInfoChartActivity", "i execute(...) 5");
	    int length = renderer.getSeriesRendererCount();
	    for (int i = 0; i < length; i++) {
	      ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
	    }

	    Logger.logDebug("TrackInfoChartActivity", "i execute(...) 6");
	    // X runs from 0 to the total distance and Y from 0 to the largest y value.
	    setChartSettings(renderer, header, resources.getString(R.string.Distance), header, 0, Double.valueOf(totalDistance), 0, Double.valueOf(maxAltitude), Color.LTGRAY, Color.LTGRAY);

	    Logger.logDebug("TrackInfoChartActivity", "i execute(...) 7");
	    int maxNumOfxLabels = tmpXList.size();
	    int maxNumOfyLabels = tmpYList.size();
	    Logger.logDebug("TrackInfoChartActivity", "i execute(...) 7b, numOfXLabels: " + maxNumOfxLabels + ", numOfYLabels: " + maxNumOfyLabels);
	    
	    // Label counts follow the number of points but are capped at 40 on y and 15 on x; for
	    // example, 8 points give 8 labels on each axis.
	    if (maxNumOfyLabels > 40) {
	    	maxNumOfyLabels = 40;
	    }
	    if (maxNumOfxLabels > 15) {
	    	maxNumOfxLabels = 15;
	    }
	    
	    renderer.setXLabels(maxNumOfxLabels);
	    renderer.setYLabels(maxNumOfyLabels);
	    renderer.setShowGrid(true);
	    renderer.setXLabelsAlign(Paint.Align.RIGHT);
	    renderer.setYLabelsAlign(Paint.Align.RIGHT);
	    renderer.setZoomButtonsVisible(true);
	    // Panning and zooming run from -10 up to twice the total distance on x, and from -10 up to
	    // twice the largest y value on y.
	    renderer.setPanLimits(new double[] { -10, 2 * Double.valueOf(totalDistance), -10, 2 * maxAltitude });
	    renderer.setZoomLimits(new double[] { -10, 2 * Double.valueOf(totalDistance), -10, 2 * maxAltitude });
	    Logger.logDebug("TrackInfoChartActivity", "i execute(...) 8");
	    XYMultipleSeriesDataset dataset = buildDataset(titles, xList, yList);

	    Logger.logDebug("TrackInfoChartActivity", "i execute(...) 9");
	    XYSeries series = dataset.getSeriesAt(0);
	    Logger.logDebug("TrackInfoChartActivity", "i execute(...) 10");
	    series.addAnnotation("Test", 6.0, 30.0);
	    // Request code 120 is the value the overridden startActivityForResult checks in order to
	    // finish this activity as soon as the chart opens.
	    startActivityForResult(ChartFactory.getLineChartIntent(context, dataset, renderer, header), 120);
	  }

		  /**
		   * Builds an XY multiple dataset using the provided values.
		   * 
		   * @param titles the series titles
		   * @param xValues the series x values
		   * @param yValues the series y values
		   * @return the XY multiple dataset
		   */
		  protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
		    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		    // A single call with scale 0 puts every series on the first scale.
		    addSeriesToDataset(dataset, titles, xValues, yValues, 0);
		    return dataset;
		  }

		  /**
		   * Builds an XY multiple series renderer.
		   * 
		   * @param colors the series rendering colors
		   * @param styles the series point styles
		   * @return the XY multiple series renderers
		   */
		  protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		    setRendererProperties(renderer, colors, styles);
		    return renderer;
		  }

		/**
		 * Adds one XY series per title to the dataset.
		 * 
		 * @param dataset
		 *            the dataset
		 * @param titles
		 *            the series titles
		 * @param xValues
		 *            the values for the X axis
		 * @param yValues
		 *            the values for the Y axis
		 * @param scale
		 */
		public void addSeriesToDataset(XYMultipleSeriesDataset dataset, String[] titles,
				List<double[]> xValues, List<double[]> yValues, int scale) {
			// Expects an entry in xValues and yValues for every title, with each y array at least
			// as long as its x array; points are added pairwise in order.
			int length = titles.length;
			for (int i = 0; i < length; i++) {
				XYSeries series = new XYSeries(titles[i], scale);
				double[] xV = xValues.get(i);
				double[] yV = yValues.get(i);
				int seriesLength = xV.length;
				for (int k = 0; k < seriesLength; k++) {
					series.add(xV[k], yV[k]);
				}
				dataset.addSeries(series);
			}
		}

		/**
		 * Sets a few of the series renderer settings.
		 * 
		 * @param renderer the renderer to set the properties to
		 * @param title the chart title
		 * @param xTitle the title for the X axis
		 * @param yTitle the title for the Y axis
		 * @param xMin the minimum value on the X axis
		 * @param xMax the maximum value on the X axis
		 * @param yMin the minimum value on the Y axis
		 * @param yMax the maximum value on the Y axis
		 * @param axesColor the axes color
		 * @param labelsColor the labels color
		 */
		protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
		      double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		    renderer.setChartTitle(title);
		    renderer.setXTitle(xTitle);
		    renderer.setYTitle(yTitle);
		    renderer.setXAxisMin(xMin);
		    renderer.setXAxisMax(xMax);
		    renderer.setYAxisMin(yMin);
		    renderer.setYAxisMax(yMax);
		    renderer.setAxesColor(axesColor);
		    renderer.setLabelsColor(labelsColor);
		  }

		  /**
		   * Sets a few of the series renderer settings.
		   * 
		   * @param renderer the renderer to set the properties to
		   * @param colors the series renderers colors
		   * @param styles the series renderers styles
		   */
		  protected void setRendererProperties(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		    // styles needs at least colors.length entries, since one XYSeriesRenderer is added per
		    // color and series i is drawn with colors[i] and styles[i].
		    int length = colors.length;
		    renderer.setAxisTitleTextSize(16.0F);
		    renderer.setChartTitleTextSize(20.0F);
		    renderer.setLabelsTextSize(15.0F);
		    renderer.setLegendTextSize(15.0F);
		    renderer.setPointSize(5.0F);

	    	int[] mtmpMargins = new int[4];
		    mtmpMargins[0] = 20;
		    mtmpMargins[1] = 30; 
		    mtmpMargins[2] = 15; 
		    mtmpMargins[3] = 20;
		    renderer.setMargins(mtmpMargins);
		    
		    for (int i = 0; i < length; i++) {
		      XYSeriesRenderer r = new XYSeriesRenderer();
		      r.setColor(colors[i]);
		      r.setPointStyle(styles[i]);
		      renderer.addSeriesRenderer(r);
		    }
		   
		  }

		@Override
		public void finishActivityFromChild(Activity child, int requestCode) {
			Logger.logDebug("TrackInfoChartActivity", "i finishActivityFromChild(....), requestCode: " + requestCode);
			super.finishActivityFromChild(child, requestCode);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// No content view is set. The chart is built only when extras exist and contain
			// trackParentId; otherwise this activity stays open and empty.
			super.onCreate(savedInstanceState);
			Logger.logDebug("TrackInfoChartActivity", "i onCreate(...) 1");
			
			resources = getResources();
			activity = this;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            // If API 11+, then show up button in action bar as done/home button
	        	final ActionBar actionBar = getActionBar();
	        	if (actionBar != null) {
	        		actionBar.setDisplayHomeAsUpEnabled(true); 
	        	}
	        }
			
			Bundle extras = getIntent().getExtras();  
			if (extras != null) {  
				String parentId = extras.getString("trackParentId");  
				String flurryInfo = extras.getString("header");
				String flurryInfo2 = extras.getString("actionType");
				Logger.logDebug("TrackInfoChartActivity", "i onCreate(...) 2, parentId: " + parentId + ", header: " + flurryInfo + ", chartType: " + flurryInfo2);
				
				if (parentId != null) {
					Logger.logDebug("TrackInfoChartActivity", "i onCreate(...) 2, parentId er ikke null, men: " + parentId);
					// A missing header or actionType leaves the field's "" default in place.
					if (flurryInfo != null) {
						this.header = flurryInfo;
					}					
					if (flurryInfo2 != null) {
						this.chartType = flurryInfo2;
					}
					Logger.logDebug("TrackInfoChartActivity", "i onCreate(...), parentId: " + parentId);
					this.startTrackChart(this, parentId, resources);
				}
			}
		}
		@Override
	    protected void onResume() {
	        super.onResume();
        	Logger.logDebug("TrackInfoChartActivity", "i onResume(...)");
	    }
		/**
		 * The launch goes through super first, then this activity finishes for code 120 only;
		 * other request codes behave normally.
		 */
		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			super.startActivityForResult(intent, requestCode);
        	Logger.logDebug("TrackInfoChartActivity", "i startActivityForResult(...) 1, requestCode: " + requestCode);
        	switch (requestCode) {
        	case 120:
        		finish();
        	break;
        	}
		}
		
}
