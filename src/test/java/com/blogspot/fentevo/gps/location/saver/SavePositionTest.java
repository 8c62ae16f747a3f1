/*
 * Drives the save button with one position fix and checks that the app shows the saved message,
 * stores exactly one position and lists exactly one row on the main screen.
 */
package com.blogspot.fentevo.gps.location.saver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavePositionTest
{
	@Test
	public void saveButtonStoresAGoodFix()
	{
		MainActivity main = AppDriver.start(true);
		AppDriver.fix(59.91273, 10.74609, 10f, 0f, 120);
		main.findViewById(R.id.buttonSave_id).performClick();
		assertEquals(main.getString(R.string.PositionSaved), ShadowToast.getTextOfLatestToast());
		assertEquals(1, MainActivity.positionDatabase.countPositions());
		assertEquals(1, MainActivity.positionsList.getAdapter().getCount());
	}
}
