/*
 * Builds MainActivity the way a launch would, lays its window out at a fixed 480 by 800 pixels,
 * prints every visible non-empty text, and draws the window into a PNG under target. It asserts
 * nothing; it exists to inspect the main screen from the command line.
 */
package com.blogspot.fentevo.gps.location.saver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would: mvn test -Dtest=StartApp. Prints the texts on screen and
 * saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = main.getWindow().getDecorView();
		// Exact measure specs force the whole view tree to the chosen screen size, whatever the
		// layouts ask for.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Layout after measure gives every view its bounds; without it the draw below would paint
		// nothing.
		screen.layout(0, 0, 480, 800);
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawing into a bitmap-backed canvas needs the native graphics mode set on the class to
		// produce real pixels.
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png"))
		{
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/main-screen.png");
	}

	private static void print(View view)
	{
		// Hidden views and empty labels are skipped, and the recursion visits children in order,
		// so texts print in view tree order.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
