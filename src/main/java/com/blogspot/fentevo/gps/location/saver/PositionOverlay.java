/*
 * Draws a list of map items as osmdroid icons and paints a red dot over the first item on every
 * draw. Touch events go unchanged to the base icon overlay.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class PositionOverlay extends ItemizedIconOverlay<OverlayItem>
{
    /**
     * This is the same list reference handed to super; draw reads its element 0, so whatever the
     * caller keeps at index 0 gets the dot.
     */
    ArrayList<OverlayItem> positions;

    public PositionOverlay(ArrayList<OverlayItem> pList, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> hndlr, ResourceProxy rp)
    {
        super(pList, hndlr, rp);
        positions = pList;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        // The icons are drawn first, so the dot is painted on top of the first item's icon.
        super.draw(canvas, mapView, shadow);

        // Mark the first position with a red dot.
        if (!positions.isEmpty())
        {
            IGeoPoint point = positions.get(0).getPoint();
            Point screenPoint = new Point();
            // The current map projection converts the geo point to screen pixels on each draw, so
            // the 10-pixel dot follows pans and zooms.
            mapView.getProjection().toPixels(point, screenPoint);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(screenPoint.x, screenPoint.y, 10f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView)
    {
        // The map and its other overlays handle the touch.
        return super.onTouchEvent(event, mapView);
    }
}
