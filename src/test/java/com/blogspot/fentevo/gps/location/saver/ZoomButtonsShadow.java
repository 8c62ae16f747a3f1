/*
 * A Robolectric shadow for ZoomButtonsController that turns the three zoom setters called by
 * osmdroid's MapView into no-ops; it applies only where the Robolectric configuration lists it.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Host fix: Robolectric's own shadow leaves the zoom buttons null, so osmdroid's MapView fails in
 * setZoomInEnabled and, on a touch, in setVisible. These calls do nothing here.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow extends ShadowZoomButtonsController
{
	@Implementation
	protected void setZoomInEnabled(boolean enabled)
	{
	}

	/**
	 * setZoomOutEnabled is silenced too, although the note above names only the zoom-in call.
	 */
	@Implementation
	protected void setZoomOutEnabled(boolean enabled)
	{
	}

	@Implementation
	protected void setVisible(boolean visible)
	{
	}
}
