/*
 * Checks EraseViewUtil's auto-erase on a 5x3 bitmap in which only the red channel varies. Only
 * pixels reached from the seed through edge neighbours within the bounds must turn transparent.
 * The work must be done on a copy, leaving the input unchanged, and a seed outside the bitmap must
 * return the input itself.
 */
package com.zentenia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraseViewUtilTest {
	// Red channel only, seed 200 at (2, 1): 150 and 250 lie on the bounds, 149 and 251 just
	// outside them; the 200 at (1, 0) touches the seed only diagonally.
	private static final int[][] REDS = {
			{ 10, 200, 10, 10, 251 },
			{ 10, 149, 200, 150, 250 },
			{ 10, 10, 10, 10, 10 } };

	@Test
	public void erasesTheFourConnectedRegionWithinTheChannelBoundsInACopy() {
		Bitmap input = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 5; x++) {
				input.setPixel(x, y, Color.rgb(REDS[y][x], 0, 0));
			}
		}
		Bitmap erased = EraseViewUtil.getAutoErasedBitmap(input, 2, 1);
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 5; x++) {
				// Row 1 from x 2 on: seed 200, then 150 and 250; 149 at x 1 stops the fill to the
				// left, 251 above 250 is out of bounds, and (1, 0) is reached only diagonally.
				boolean inRegion = y == 1 && x >= 2;
				assertEquals("pixel " + x + "," + y, inRegion ? Color.TRANSPARENT : Color.rgb(REDS[y][x], 0, 0), erased.getPixel(x, y));
				assertEquals(Color.rgb(REDS[y][x], 0, 0), input.getPixel(x, y));
			}
		}
		// x 5 is one past the last column.
		assertSame(input, EraseViewUtil.getAutoErasedBitmap(input, 5, 1));
	}
}
