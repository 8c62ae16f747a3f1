package com.blogspot.fentevo.gps.location.saver;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.osmdroid.b_2;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.a.a_2;
import org.osmdroid.views.a.d;

/**
 * Keeps its own reference to the position list so the first entry can be marked after the base
 * drawing.
 */
public class PositionOverlay extends a_2<d>
{
    ArrayList<d> positions;

    public PositionOverlay(ArrayList<d> pList, a_2.b<d> hndlr, b_2 rp)
    {
        super(pList, hndlr, rp);
        positions = pList;
    }

    @Override
    public void a(Canvas canvas, MapView mapView, boolean shadow)
    {
        // The base drawing runs first, so the red dot is painted on top of it.
        super.a(canvas, mapView, shadow);

        // Mark the first position with a red dot.
        if (!positions.isEmpty())
        {
            GeoPoint point = positions.get(0).a();
            Point screenPoint = new Point();
            mapView.getProjection_2().b(point, screenPoint);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            // Radius is 10 pixels. Nothing is drawn when the list is empty.
            canvas.drawCircle(screenPoint.x, screenPoint.y, 10f, paint);
        }
    }

    @Override
    public boolean a(MotionEvent event, MapView mapView)
    {
        // Returns true for every motion event.
        return true;
    }
}
