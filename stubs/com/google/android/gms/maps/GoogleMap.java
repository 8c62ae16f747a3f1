// Stand-in for Google Play services maps (not served by any registry here): a map that keeps what is drawn on it (markers, circles, lines, camera, map type) for the screen and tests to read.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	private final Fragment fragment;
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener listener;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	GoogleMap(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void clear() {
		markers.clear();
		circles.clear();
		polylines.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void addCircle(CircleOptions options) {
		// Returns nothing, whereas the library returns a Circle for later changes.
		circles.add(options);
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options.points);
		polylines.add(line);
		return line;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		if (listener != null)
			listener.onCameraChange(camera);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.listener = listener;
	}

	/** Hands a blank bitmap of the map view's size (at least 1x1) to the callback, later on the main thread. */
	public void snapshot(final SnapshotReadyCallback callback) {
		View view = fragment.getView();
		final Bitmap bitmap = Bitmap.createBitmap(view == null ? 1 : Math.max(1, view.getWidth()),
				view == null ? 1 : Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}
