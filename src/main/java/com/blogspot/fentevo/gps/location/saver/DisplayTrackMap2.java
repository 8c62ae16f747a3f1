package com.blogspot.fentevo.gps.location.saver;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Shows a map with the recorded track displayed on it.
 * You can choose between using Google Maps or OsmDroid.
 */
public class DisplayTrackMap2 extends Activity {
    String trackParentId;
    private MapView mapView;
    private org.osmdroid.api.IMapController mapController;
    Activity activity;
    Resources resources;
    Location startLocation;

    // Determines which view to use.
    boolean isGoogleMap;

    /**
     * For message passing from one function to another.
     */
    ArrayList<org.osmdroid.views.overlay.OverlayItem> overlayItems;

    /**
     * Displays the dialog that lets the user choose between
     * different types of Google Maps maps.
     */
    private void showGoogleMapTypeDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        CharSequence mapTypeItems[] = new CharSequence[]{resources.getString(R.string.MapTypeNormal),
                resources.getString(R.string.MapTypeSatellite),
                resources.getString(R.string.MapTypeHybrid),
                resources.getString(R.string.MapTypeTerrain)};
        builder.setTitle(resources.getString(R.string.ChooseTypeOfMap));
        // Passing -1 means no item starts checked. Tapping an item saves it and redraws at once,
        // without waiting for OK.
        builder.setSingleChoiceItems(mapTypeItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The indices 0 to 3 follow the order of mapTypeItems. The stored codes 4011 to
                // 4014 must match the switch in drawGoogleMap. Any other stored value leaves
                // MAP_TYPE_NORMAL.
                switch (i) {
                    case 0:
                        // Normal map.
                        AppUtils.savePreferenceInt(activity, "choosenGoogleMapTypeDbId", 4011);
                        break;
                    case 1:
                        // Satellite map.
                        AppUtils.savePreferenceInt(activity, "choosenGoogleMapTypeDbId", 4012);
                        break;
                    case 2:
                        // Hybrid map.
                        AppUtils.savePreferenceInt(activity, "choosenGoogleMapTypeDbId", 4013);
                        break;
                    case 3:
                        // Terrain map.
                        AppUtils.savePreferenceInt(activity, "choosenGoogleMapTypeDbId", 4014);
                        break;
                }
                // Redraw the map.
                ArrayList<TrackPoint> trackPoints = MainActivity.positionDatabase.selectPositionsByParent(trackParentId, false);
                // The track is re-read from the database using the trackParentId field, so this
                // depends on onCreate having set it.
                drawGoogleMap(trackParentId, trackPoints);
            }
        });
        // OK has no listener. It only closes the dialog, because the choice was already applied on
        // tap.
        builder.setPositiveButton(resources.getString(R.string.Ok), null);
        builder.show();
    }

    /**
     * Making the view and drawing a map with the track on it.
     * Normally a red line.
     *
     * @param trackParentId - The id of the parent for the track.
     * @param trackPoints - The points of the track.
     */
    private void drawOsmDroidMap(String trackParentId, ArrayList<TrackPoint> trackPoints) {
        mapView = (MapView) findViewById(R.id.drawPathMapview);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // Hide the Google Maps map.
            mapFragment.getView().setVisibility(View.GONE);
            // The second call wins, so the Google Maps view ends up INVISIBLE, still taking layout
            // space, rather than GONE.
            mapFragment.getView().setVisibility(View.INVISIBLE);
        }

        if (mapView != null) {
            // A redraw, such as after choosing a map type, replaces the overlays drawn before.
            mapView.getOverlays().clear();
            int mapTypeDbId = AppUtils.getIntPreference(activity,"choosenMapTypeDbId");
            // The OsmDroid tile source is chosen from the same 4011 to 4014 codes that
            // showOsmMapTypeDialog stores.
            switch (mapTypeDbId) {
                case 4011: mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK); break;
                case 4012: mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPQUESTOSM); break;
                case 4013: mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPQUESTAERIAL); break;
                case 4014: mapView.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.DEFAULT_TILE_SOURCE); break;
            }

            Logger.logDebug("DisplayTrackMap2", "drawOsmDroidMap(...) 4");
            mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);
            mapController = mapView.getController();
            if (mapController != null) {
                mapController.setZoom(15);
            }

            Logger.logDebug("DisplayTrackMap2", "i drawOsmDroidMap(...) 2");
        }

        Logger.logDebug("DisplayTrackMap2", "drawOsmDroidMap(...) 5");
        // Draw the top bar information.
        updateTopInfo(trackParentId, trackPoints);

        // Draw a bookmarking if only one point.
        if (trackPoints != null && trackPoints.size() > 0) {
            if (trackPoints.size() > 1) {
                org.osmdroid.views.overlay.PathOverlay items = new org.osmdroid.views.overlay.PathOverlay(Color.RED, DisplayTrackMap2.this);
                // trackParentId must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException.
                TrackSummary summary = MainActivity.positionDatabase.getTrackSummaryByParentId(Integer.valueOf(trackParentId).intValue());

                // Figure out the start point.
                GeoPoint startPoint = new GeoPoint(Double.valueOf(trackPoints.get(0).getLatitude()),
                        Double.valueOf(trackPoints.get(0).getLongitude()));

                // Add all the geo points to the list, including the start point.
                for (int i = 0; i < trackPoints.size(); i++) {
                    // Latitude and longitude are stored as decimal strings.
                    GeoPoint geoPoint = new GeoPoint(Double.valueOf(trackPoints.get(i).getLatitude()),
                            Double.valueOf(trackPoints.get(i).getLongitude()));
                    if (i == 0) {
                        // The start point is the center.
                        mapController.setCenter(geoPoint);
                    }
                    items.addPoint(geoPoint);
                }

                // Add the map to the display.
                mapView.getOverlays().add(items);

                if (summary == null) {
                    // Calculate details part.
                    summary = AppUtils.summarizeTrack(trackPoints);
                }
                if (startLocation != null) {
                }
            } // if (trackPoints.size() > 1)
            else {// Only one (more points than 0) is present in the array.
                Logger.logDebug("DisplayTrackMap2", "i drawOsmDroidMap(...), ett punkt del 1");
                Location tmpLocation1 = new Location("");
                tmpLocation1.setLongitude(Double.valueOf(trackPoints.get(0).getLongitude()));
                tmpLocation1.setLatitude(Double.valueOf(trackPoints.get(0).getLatitude()));

                org.osmdroid.views.overlay.SimpleLocationOverlay overlay = new org.osmdroid.views.overlay.SimpleLocationOverlay(this);
                mapView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
                mapView.getOverlays().add(overlay);

                GeoPoint geoPoint = new GeoPoint(tmpLocation1);
                // The same list object is given to CurrentPositionOverlay, whose draw method reads
                // this field. Reassigning the field on a later redraw changes what earlier
                // overlays see.
                overlayItems = new ArrayList<org.osmdroid.views.overlay.OverlayItem>();
                overlayItems.add(new org.osmdroid.views.overlay.OverlayItem("My Location", "My Location", geoPoint));

                Logger.logDebug("DisplayTrackMap2", "i drawOsmDroidMap(...), ett punkt del 5");
                org.osmdroid.DefaultResourceProxyImpl resourceProxy = new org.osmdroid.DefaultResourceProxyImpl(this);
                CurrentPositionOverlay itemizedoverlay = new CurrentPositionOverlay(overlayItems,null,resourceProxy);
                mapController.setCenter(geoPoint);
                mapController.setZoom(17);
                mapView.getOverlays().add(itemizedoverlay);

                Logger.logDebug("DisplayTrackMap2", "i drawOsmDroidMap(...), ett punkt del 6");
                if (startLocation != null) {
                }
            }
        }
    }

    /**
     * Draw markers on a Google Maps map.
     * @param trackPoints - All of the points.
     * @param moveCameraToStart - If the camera shall be moved to the start of the track.
     */
    private void drawMarkersOnGoogleMap(ArrayList<TrackPoint> trackPoints, boolean moveCameraToStart) {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        GoogleMap googleMap = null;
        if (mapFragment != null) {
            googleMap = mapFragment.getMap();
        }

        if (googleMap != null && trackPoints != null && trackPoints.size() > 0) {
            // This removes every marker, circle and polyline, so each redraw from the camera
            // listener starts empty instead of stacking. For that reason the polyline is re-added
            // at the end of this method.
            googleMap.clear();

            // 1. Calculate the total distance.
            int totalDistance = AppUtils.totalDistance(trackPoints);

            // 2. Figure out the start point.
            TrackPoint startPoint = trackPoints.get(0);
            TrackPoint tmpTrackPoint = new TrackPoint();
            double startLatitude = Double.valueOf(startPoint.getLatitude());
            double startLongitude = Double.valueOf(startPoint.getLongitude());

            LatLng startLatLng = new LatLng(startLatitude, startLongitude);

            // 3. Set the start position as a marker.
            googleMap.addMarker(new MarkerOptions()
                            .position(startLatLng)
                            .title("Start")
            ).setAlpha(0.7f);

            // 4. Move the camera to the start of the track.
            if (moveCameraToStart) {
                // The camera only moves on the first draw. Redraws triggered by zoom changes pass
                // false so the user's view is kept.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, 13));
            }

            // 5. Draw the track.
            PolylineOptions rectOptions = new PolylineOptions();
            int tmpDistance = 0;
            Location originLocation = new Location(""), intermediateLocation = new Location("");

            // Distance at which the last distance marker was placed.
            int previousOffsetM = 0;

            // Seconds elapsed since the start point.
            long differenceTimeSeconds = 0;

            for (int i = 0; i < trackPoints.size(); i++) {
                tmpTrackPoint = trackPoints.get(i);
                double latitude = Double.valueOf(tmpTrackPoint.getLatitude());
                double longitude = Double.valueOf(tmpTrackPoint.getLongitude());
                rectOptions.add(new LatLng(latitude, longitude));
                // The last point only extends the polyline. Distance and time are measured from
                // each point to the next.
                if (i < trackPoints.size() - 1) {
                    // Not the end point.
                    originLocation.setLatitude(Double.valueOf(tmpTrackPoint.getLatitude()));
                    originLocation.setLongitude(Double.valueOf(tmpTrackPoint.getLongitude()));

                    TrackPoint nextTrackPoint = trackPoints.get(i + 1);
                    intermediateLocation = new Location("");
                    intermediateLocation.setLatitude(Double.valueOf(nextTrackPoint.getLatitude()));
                    intermediateLocation.setLongitude(Double.valueOf(nextTrackPoint.getLongitude()));

                    // Calculate distances.
                    tmpDistance += Integer.valueOf((int) originLocation.distanceTo(intermediateLocation));
                    // Each segment's distance was truncated to whole metres before summing, and
                    // each segment's time is truncated to whole seconds here. For example, three
                    // 1500 ms gaps add up to 3 s, not 4.5 s. Timestamps must parse as numbers.
                    differenceTimeSeconds += (Long.valueOf(nextTrackPoint.getTimestamp()) - Long.valueOf(tmpTrackPoint.getTimestamp())) / 1000;
                    String timeAsString = AppUtils.formatClock((int) differenceTimeSeconds);

                    // Settings for units of measure.
                    String displayUnitChoice = AppUtils.getStringPreference(activity, resources.getString(R.string.CHOOSEN_DISTANCE_UNIT_DB_ID));
                    // Miles is the default when the preference is unset. A set value that matches
                    // neither the miles id nor the nautical id falls through to metric.
                    double unitInMeters = 1609.344; // Which value to divide by when modulo checking.
                    String unit = resources.getString(R.string.Miles);
                    if (displayUnitChoice != null) {
                        if (displayUnitChoice.equals(resources.getString(R.string.DISTANCE_UNITS_AS_MILES_DB_ID))) {
                            unitInMeters = 1609.344;
                            unit = resources.getString(R.string.Miles);
                        } else if (displayUnitChoice.equals(resources.getString(R.string.DISTANCE_UNITS_AS_NAUTICAL_MILES_DB_ID))) {
                            unitInMeters = 1852.0;
                            unit = resources.getString(R.string.NauticalMiles);
                        } else {
                            // Metric.
                            unitInMeters = 1000.0;
                            unit = resources.getString(R.string.Km);
                        }
                    }

                    // Distance in meters between the markers.
                    double offsetM = unitInMeters;
                    // A track whose totalDistance exceeds 10000 gets markers every two units
                    // instead of every one. For example, metric gives a 2000 m offset.
                    if (totalDistance > 10000) {
                        // Double the offset for long tracks.
                        offsetM *= 2;
                    }
                    // A marker is placed only after at least one more offset of distance since the
                    // previous marker. For example, with a 1000 m offset, a marker at 1150 m means
                    // the next one needs more than 2150 m.
                    if (tmpDistance - previousOffsetM > offsetM) {
                        for (int j = 1; j < 100; j++) {
                            // This finds the offset band that tmpDistance falls in, (j*offset,
                            // (j+1)*offset]. Since j runs from 1 to 99, only distances above one
                            // offset and up to 100 offsets get a marker.
                            if ((tmpDistance > (j * offsetM)) && tmpDistance <= ((j + 1) * offsetM)) {
                                // The label is the band's lower bound in display units, not the
                                // exact distance. For example, 2150 m with a 1000 m offset gives
                                // j=2, so the label is "2 km". With miles and a doubled offset of
                                // 3218.688 m, 7000 m gives j=2, so the label is "4 Miles".
                                int distanceAsInt = (int) ((j * offsetM) / unitInMeters);
                                Logger.logDebug("DisplayTrackMap2", "drawMarkersOnGoogleMap(...) 3, tmpDistance: " + tmpDistance +
                                        ", trying to set marker for j=" + j + ", timeAsString: " +
                                        timeAsString + ", distanceAsInt: " + distanceAsInt);
                                // The marker sits at the start point of the segment whose end
                                // pushed tmpDistance past the band, so it can sit slightly before
                                // the labelled distance.
                                googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(originLocation.getLatitude(), originLocation.getLongitude()))
                                                .title(distanceAsInt + " " + unit)
                                                .snippet(timeAsString)
                                ).setAlpha(0.3f);
                                // This stores the actual accumulated distance rather than
                                // j*offset, so the spacing check above counts from where the last
                                // marker really went.
                                previousOffsetM = tmpDistance;
                            }
                        }
                    }
                }
            }
            if (startLocation != null) {

                double centerLatitude = Double.valueOf(startLocation.getLatitude());
                double centerLongitude = Double.valueOf(startLocation.getLongitude());
                LatLng centerLocation = new LatLng(centerLatitude, centerLongitude);
                float tmpZoom = googleMap.getCameraPosition().zoom;
                int radius = 70;

                if (tmpZoom > 16) {
                    radius = 5;
                }
                else if (tmpZoom > 14) {
                    radius = 10;
                }
                else if (tmpZoom > 10) {
                    // The cast binds before the multiplication, so the zoom is truncated first.
                    // For example, zoom 12.7 gives 50 - 12*2 = 26. Above 16 the radius is 5, above
                    // 14 it is 10, and at 10 or below it is 70.
                    radius = 50 - (int) tmpZoom * 2;
                }

                // The circle radius is in metres on the ground, so these zoom steps keep it from
                // growing too large or vanishing on screen.
                googleMap.addCircle(new CircleOptions()
                                .fillColor(Color.RED)
                                .center(centerLocation)
                                .radius(radius)
                );
            }
            // The polyline is added after all markers and the circle. Its colour and width are set
            // on the returned object.
            Polyline polyline1 = googleMap.addPolyline(rectOptions);
            polyline1.setColor(Color.RED);
            polyline1.setWidth(5);
        }
    }


    /**
     * Displays the dialog that lets the user choose between
     * different types of OSMDroid maps.
     */
    private void showOsmMapTypeDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        CharSequence mapTypeItems[] = new CharSequence[]{"mapnik", "mapquest", "mapquestarial", "normal"};
        builder.setTitle(resources.getString(R.string.ChooseTypeOfMap));
        builder.setSingleChoiceItems(mapTypeItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // These codes are stored under a different key from the Google Maps ones. They
                // must match the switch in drawOsmDroidMap, where an unknown value leaves the
                // current tile source unchanged.
                switch (i) {
                    case 0:
                        // Mapnik
                        AppUtils.savePreferenceInt(activity, "choosenMapTypeDbId", 4011);
                        break;
                    case 1:
                        // Mapquest
                        AppUtils.savePreferenceInt(activity, "choosenMapTypeDbId", 4012);
                        break;
                    case 2:
                        // Mapquest Arial
                        AppUtils.savePreferenceInt(activity, "choosenMapTypeDbId", 4013);
                        break;
                    case 3:
                        // Normal.
                        AppUtils.savePreferenceInt(activity, "choosenMapTypeDbId", 4014);
                        break;
                }
                // Redraw the map.
                ArrayList<TrackPoint> trackPoints = MainActivity.positionDatabase.selectPositionsByParent(trackParentId, false);
                drawOsmDroidMap(trackParentId, trackPoints);
            }
        });
        builder.setPositiveButton(resources.getString(R.string.Ok), null);
        builder.show();
    }

    /**
     * Use Google Maps to draw a map with track on it.
     *
     * @param trackParentId - The id of the parent in the database.
     * @param trackPoints - The points.
     */
    private void drawGoogleMap(String trackParentId, ArrayList<TrackPoint> trackPoints) {
        // Has to do a Google Maps request.
        if (!AppUtils.isNetworkAvailable(this)) {
            // No internet connection detected.
            String msg = resources.getString(R.string.ThisRequiresAnActiveInternetConnection);
            // This only warns the user. Drawing continues without a connection.
            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
        }

        int mapTypeDbId = AppUtils.getIntPreference(activity,"choosenGoogleMapTypeDbId");
        int googleMapType = GoogleMap.MAP_TYPE_NORMAL;
        switch (mapTypeDbId) {
            case 4011: googleMapType = GoogleMap.MAP_TYPE_NORMAL; break;
            case 4012: googleMapType = GoogleMap.MAP_TYPE_SATELLITE; break;
            case 4013: googleMapType = GoogleMap.MAP_TYPE_HYBRID; break;
            case 4014: googleMapType = GoogleMap.MAP_TYPE_TERRAIN; break;
        }

        mapView = (MapView) findViewById(R.id.drawPathMapview);
        if (mapView != null) {
            // Make the map-view visible.
            mapView.setVisibility(View.VISIBLE);
        }
        // Draw the text information at the top of the screen.
        updateTopInfo(trackParentId, trackPoints);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        GoogleMap googleMap = null;
        if (mapFragment != null) {
            googleMap = mapFragment.getMap();
        }
        Logger.logDebug("DisplayTrackMap2", "drawGoogleMap(...) 1");

        // The markers and listener are set up only when a GoogleMap exists and the track has at
        // least one point. With no points, only the top info is updated.
        if (googleMap != null && trackPoints != null && trackPoints.size() > 0) {
            // 1. Draw the start and the distance markers.
            drawMarkersOnGoogleMap(trackPoints, true);

            // Stored in case the zoom level changes.
            final float previousZoom = googleMap.getCameraPosition().zoom;
            final ArrayList<TrackPoint> trackPointsCopy = trackPoints;

            // 2. Apply the chosen map type.
            googleMap.setMapType(googleMapType);

            // 3. Redraw the markers when the zoom level changes.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // previousZoom is fixed when the listener is set, not updated here. Once the
                    // zoom differs from that first value, every later camera change, including a
                    // pan, redraws all markers.
                    if (previousZoom != cameraPosition.zoom) {
                        // Zoom changed, redraw the markers.
                        drawMarkersOnGoogleMap(trackPointsCopy, false);
                    }
                }
            });
        } // if Google Maps detected.
    }

    /**
     * Displays the current position and/or track as text on a
     * top nonmoving area over the map.
     *
     * @param trackParentId - Parent id of the track to display.
     * @param trackPoints - The points with latitude and longitude.
     */
    private void updateTopInfo(String trackParentId, ArrayList<TrackPoint> trackPoints) {
        TextView driftInfoTextView = (TextView) findViewById(R.id.textview_topinfo_drawPath);
        TextView trackingTotalMetersTextview = (TextView) findViewById(R.id.activity_map_textview_trackingTotalMeters_id);
        TextView trackingTotalTimeTextview = (TextView) findViewById(R.id.activity_map_textview_trackingTotalTime_id);
        TextView distanceHeaderTextView = (TextView) findViewById(R.id.activity_map_textview_distanceHeader_id);
        TextView paceTextView = (TextView) findViewById(R.id.activity_map_textview_paceTime_id);

        // Button for taking a screenshot.
        Button takeScreenshot = (Button) findViewById(R.id.takeScreenshot_button_drawPath);
        // Button for choosing type of map to use.
        Button mapType = (Button) findViewById(R.id.mapType_button_drawPath);

        if (takeScreenshot != null) {
            takeScreenshot.setVisibility(View.VISIBLE);
        }
        if (mapType != null) {
            // The map type button stays in whatever visibility the layout gives it, unless Google
            // Maps is in use or the user is a beta user.
            if (isGoogleMap || !isGoogleMap && AppUtils.isBetaUser()) {
                // Only shown for Google Maps, or for OsmDroid to beta users.
                mapType.setVisibility(View.VISIBLE);
            }
        }

        if (trackPoints != null && trackPoints.size() > 0) {
            if (trackPoints.size() > 1) {
                // trackParentId must parse as an integer here too. When no stored summary exists,
                // one is calculated from the points.
                TrackSummary summary = MainActivity.positionDatabase.getTrackSummaryByParentId(Integer.valueOf(trackParentId).intValue());
                boolean displayImperial = AppUtils.usesImperialDistance(activity);
                boolean displayNautical = AppUtils.usesNauticalMiles(activity);

                if (summary == null) {
                    // The full information not collected yet, so recalculate the
                    // total sum, distance between points, speed and so on.
                    summary = AppUtils.summarizeTrack(trackPoints);
                }
                // Take summarized values and apply to the screen.
                if (trackingTotalMetersTextview != null && trackingTotalTimeTextview != null && summary != null) {
                    // All displays are active and shoudl perform some duty.
                    trackingTotalMetersTextview.setText(displayImperial ? AppUtils.formatMilesFromMeters(summary.getMeters()) :
                            (displayNautical ? AppUtils.formatNauticalMiles(summary.getMeters()) :
                                    AppUtils.formatKilometersFromMeters(summary.getMeters())));
                    trackingTotalTimeTextview.setText(AppUtils.formatClock(summary.getTotalTime()));
                    if (distanceHeaderTextView != null) {
                        // Adding unit to the center header.
                        String dist = distanceHeaderTextView.getText().toString();
                        // The contains check keeps repeated redraws from appending the unit to the
                        // header more than once.
                        if (displayImperial) {
                            if (!dist.contains(resources.getString(R.string.Miles))) {
                                distanceHeaderTextView.setText(dist + "(" + resources.getString(R.string.Miles) + ")");
                            }
                        } else if (displayNautical) {
                            if (!dist.contains(resources.getString(R.string.NauticalMiles))) {
                                distanceHeaderTextView.setText(dist + "(" + resources.getString(R.string.NauticalMiles) + ")");
                            }
                        } else {
                            // Metric.
                            if (!dist.contains(resources.getString(R.string.Km))) {
                                distanceHeaderTextView.setText(dist + " (" + resources.getString(R.string.Km) + ")");
                            }
                        }
                    }
                } // if outer
                if (paceTextView != null && summary != null) {
                    // All displays are active and should perform some duty.
                    String displayThis = "";
                    if (displayImperial) {
                        // Pace per mile.
                        displayThis = AppUtils.calculatePacePerMile(summary.getMeters(), summary.getTotalTime());
                    } else if (displayNautical) {
                        // No pace is shown for nautical miles.
                    } else {
                        // Minutes per kilometer.
                        displayThis = AppUtils.showPaceInKm(summary.getMeters(), summary.getTotalTime());
                    }
                    // In nautical mode this writes an empty string, clearing any earlier pace
                    // text.
                    paceTextView.setText(displayThis);
                }
            }
            else {
                // Only one point.
                Logger.logDebug("DisplayTrackMap2", "i onCreate(...), ett punkt del 1");
                // With one point, the distance, time and pace blocks are hidden, and only the
                // coordinates are shown in driftInfoTextView.
                RelativeLayout distanceRelativeLayout = (RelativeLayout) findViewById(R.id.distanceRelativeLayout);
                RelativeLayout timeRelativeLayout = (RelativeLayout) findViewById(R.id.timeRelativeLayout);
                RelativeLayout paceRelativeLayout = (RelativeLayout) findViewById(R.id.paceRelativeLayout);

                // Hide irrelevant text.
                distanceRelativeLayout.setVisibility(View.GONE);
                timeRelativeLayout.setVisibility(View.GONE);
                paceRelativeLayout.setVisibility(View.GONE);

                 // Track has only one point.
                Location tmpLocation1 = new Location("");
                tmpLocation1.setLongitude(Double.valueOf(trackPoints.get(0).getLongitude()));
                tmpLocation1.setLatitude(Double.valueOf(trackPoints.get(0).getLatitude()));

                // Set the text.
                String coordinateChoice = AppUtils.getStringPreference(activity, resources.getString(R.string.CHOOSEN_COORDINATES_UNIT_DB_ID));
                String latitude = trackPoints.get(0).getLatitude();
                String longitude = trackPoints.get(0).getLongitude();
                // coordinateChoice must be non-null here. Anything other than the degrees id shows
                // the raw decimal strings.
                if (coordinateChoice.equals(resources.getString(R.string.COORDINATES_UNITS_AS_DEGREES_DB_ID))) {
                    // Degrees.
                    latitude = AppUtils.formatCoordinate(latitude, false);
                    longitude = AppUtils.formatCoordinate(longitude, false);
                }
                else {
                    // Decimal number is used as default.
                }
                if (driftInfoTextView != null) {
                    driftInfoTextView.setVisibility(View.VISIBLE);
                    driftInfoTextView.setText(latitude + ", " + longitude);
                }
            } // else from if (trackPoints.size() > 1)
        } // if (trackPoints != null && trackPoints.size() > 0) {
    }


    /**
         * React to user pressing buttons.
         *
         * @param view - The pressed view.
         */
    public void clickButtonHandler (View view) {

        switch (view.getId()) {
            case R.id.takeScreenshot_button_drawPath:
                // Taking a screenshot of the current map. This is done both if
                // Open Street Maps or Google Maps is activated.
                if (isGoogleMap) {
                    Logger.logDebug("DisplayTrackMap2", "clickButtonHandler, share button, use google maps 1");
                    GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

                        @Override
                        public void onSnapshotReady(Bitmap snapshot) {
                            try {
                                Logger.logDebug("DisplayTrackMap2", "clickButtonHandler, share button, i onSnapshotReady 1");

                                // Combining Google Maps and other views that are on top of it.
                                View combinedViews = DisplayTrackMap2.this.findViewById(R.id.layout_drawPath);
                                combinedViews.setDrawingCacheEnabled(true);
                                Bitmap bitmap = combinedViews.getDrawingCache();
                                // The output bitmap takes its size and config from the layout's
                                // drawing cache. The snapshot is drawn unscaled at its top-left
                                // corner.
                                Bitmap returnedBitmapSnapShot = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

                                Canvas canvas = new Canvas(returnedBitmapSnapShot);

                                // The map snapshot is drawn first and the view cache second. This
                                // puts the top bar and buttons over the map, wherever the cache
                                // bitmap is opaque.
                                canvas.drawBitmap(snapshot, new Matrix(), null);
                                canvas.drawBitmap(bitmap, 0, 0, null);

                                // Each share overwrites the same file in the external cache
                                // directory. It is fully written and closed before
                                // shareMapScreenshot is called.
                                File tmpFile = new File(getExternalCacheDir(), "screenshot.png");
                                FileOutputStream fOut = new FileOutputStream(tmpFile);
                                // PNG is lossless, so the quality value 90 has no effect.
                                try {
                                    returnedBitmapSnapShot.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                                } finally {
                                    fOut.close();
                                }
                                AppUtils.shareMapScreenshot(activity, resources);

                            }
                            catch (Exception e) {
                                // Any failure while composing or writing is only logged, and in
                                // that case nothing is shared.
                                Logger.logError("DisplayTrackMap2", "clickButtonHandler, share button, use google maps, callback2, e: " + e.toString() + " / " + e.getMessage());
                            }
                        }
                    };

                    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                    GoogleMap gm = mapFragment.getMap();

                    // The snapshot arrives asynchronously. The metrics call below runs before
                    // onSnapshotReady, so it counts the press, not a finished share.
                    gm.snapshot(callback);
                    Logger.logDebug("DisplayTrackMap2", "clickButtonHandler, share button, use google maps 10");
                }
                else {
                    View combinedViews = DisplayTrackMap2.this.findViewById(R.id.layout_drawPath);
                    combinedViews.setDrawingCacheEnabled(true);
                    AppUtils.takeScreenShot(combinedViews, activity);
                    AppUtils.shareMapScreenshot(activity, resources);
                }

                if (MainActivity.tracker != null) {
                    // Metrics.
                    MainActivity.tracker.send(
                            MapBuilder.createEvent( "Share-button in map", "Share-button in map", "Share-button in map", null)
                                    .set("&sc", "start")
                                    .build()
                    );
                }
                break;

            case R.id.mapType_button_drawPath:
                if (isGoogleMap) {
                    // Display the dialog for Google Map types.
                    showGoogleMapTypeDialog();
                }
                else {
                    // Display the dialog for OSM Droid map types.
                    showOsmMapTypeDialog();
                }
                if (MainActivity.tracker != null) {
                    // Metrics.
                    MainActivity.tracker.send(
                            MapBuilder.createEvent( "Maptype-button in map", "Maptype-button in map", "Maptype-button in map", null)
                                    .set("&sc", "start")
                                    .build()
                    );
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start setting up view.
        setContentView(R.layout.activity_map_with_path);

        Logger.logDebug("DisplayTrackMap2", "i onCreate(...) 1");
        activity = this;
        resources = activity.getResources();
        // The start location is read once when the activity is created. Later changes in
        // LocationState are not picked up by redraws.
        startLocation = LocationState.startLocation;

        // Enable back-button in the action bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        Bundle extras = getIntent().getExtras();
        ArrayList<TrackPoint> trackPoints;
        // Without extras no map is drawn and trackParentId stays null.
        if (extras != null) {
            String trackParentId = extras.getString("trackParentId");
            String type = extras.getString("mapType");
            Logger.logDebug("DisplayTrackMap2", "i onCreate(...), parentId: " + trackParentId);

            this.trackParentId = trackParentId;
            trackPoints = MainActivity.positionDatabase.selectPositionsByParent (trackParentId, false);

            isGoogleMap = false;
            // The Google Maps view is used only when the extra equals "google", ignoring case. A
            // missing or different value selects OsmDroid.
            if (type !=  null && type.equalsIgnoreCase("google")) {
                isGoogleMap = true;
            }

            if (isGoogleMap) {
                // Use Google Maps.
                drawGoogleMap(trackParentId, trackPoints);
            }
            else {
                // Not Google Maps.
                drawOsmDroidMap(trackParentId, trackPoints);
            }
        }

        // Analytics
        if (MainActivity.tracker != null) {
            MainActivity.tracker.set("&cd", "/DisplayTrackActivity");
            MainActivity.tracker.send(MapBuilder.createAppView().build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_display_track_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDebug("DisplayTrackMap2", "i onOptionsItemSelected() 1");
        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            // The action bar arrow simply finishes this activity instead of navigating to a
            // parent.
            case android.R.id.home:
                // The back pressed arrow in the action bar was pressed.
                DisplayTrackMap2.this.finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Itemized overlay that also draws a red circle at the first overlay item.
     */
    private class CurrentPositionOverlay extends org.osmdroid.views.overlay.ItemizedIconOverlay<org.osmdroid.views.overlay.OverlayItem> {

        public CurrentPositionOverlay(List<org.osmdroid.views.overlay.OverlayItem> pList,
                org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<org.osmdroid.views.overlay.OverlayItem> pOnItemTapListener,
                ResourceProxy pResourceProxy) {
            super(pList, pOnItemTapListener, pResourceProxy);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // The parent overlay is drawn first, so the circle ends up on top of its items.
            super.draw(canvas, mapView, shadow);

            // Nothing is drawn while the list is empty. Otherwise the first item gets a 10 px red
            // circle.
            if (!overlayItems.isEmpty()) {
                org.osmdroid.api.IGeoPoint loc = overlayItems.get(0).getPoint();

                Point screenPoint = new Point();
                // Convert the geo point location to screen pixels.
                mapView.getProjection().toPixels(loc, screenPoint);

                Paint circPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                circPaint.setColor(Color.RED);
                mapView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
                canvas.drawCircle(screenPoint.x, screenPoint.y, 10f, circPaint);
            }
        }
    }
}
