/*
 * Tests ImageSelectView's outline selection using solid-colour slot bitmaps and synthetic touches,
 * reading back colours at chosen pixels of masks, combined and saved bitmaps, and the drawn
 * screen. Its public stroke, square and screen helpers are shared with the editor tests.
 */
package com.zentenia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectViewTest {
	/** A 40x40 view whose slots hold 40x40 bitmaps of the given colours, so view and bitmap coordinates agree. */
	private static ImageSelectView view(int... colors) {
		ImageSelectView view = new ImageSelectView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 40, 40);
		for (int i = 0; i < colors.length; i++) {
			load(view, i, colors[i], 40);
		}
		return view;
	}

	private static void load(ImageSelectView view, int slot, int color, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		view.setImageBitmap(slot, bitmap, slot == 0);
	}

	/** A finger down at the first point, moving through the others and up at the last. */
	public static void stroke(View view, float... xy) {
		// Every event has the same timestamp and meta state 0; a single point yields only a down.
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
		}
	}

	/** The outline of the square from (from, from) to (to, to), clockwise on screen or not. */
	public static float[] square(float from, float to, boolean clockwise) {
		// Nine points, the corners and edge midpoints, starting and ending at (from, from), so the
		// outline closes.
		float mid = (from + to) / 2;
		float[] cw = { from, from, mid, from, to, from, to, mid, to, to, mid, to, from, to, from, mid, from, from };
		if (clockwise) {
			return cw;
		}
		float[] ccw = new float[cw.length];
		// Swapping x and y mirrors the path across the diagonal, which reverses its direction but
		// keeps the same square.
		for (int i = 0; i < cw.length; i += 2) {
			ccw[i] = cw[i + 1];
			ccw[i + 1] = cw[i];
		}
		return ccw;
	}

	@Test
	public void getBitmapMaskKeepsOnlyWhatLiesInsideTheOutlineWhicheverWayItRuns() {
		for (boolean clockwise : new boolean[] { true, false }) {
			ImageSelectView view = view(Color.RED, Color.GREEN);
			stroke(view, square(10, 30, clockwise));
			Bitmap mask = view.getBitmapMask(1);
			// Inside, (20, 20) keeps slot 1's green; (3, 3) and (36, 20) lie outside and are
			// transparent in both directions.
			assertEquals(Color.GREEN, mask.getPixel(20, 20));
			assertEquals(Color.TRANSPARENT, mask.getPixel(3, 3));
			assertEquals(Color.TRANSPARENT, mask.getPixel(36, 20));
		}
	}

	@Test
	public void combineBitmapsLayersTheOutlinedSlotsInOrderOverSlotZero() {
		ImageSelectView view = view(Color.RED, Color.GREEN);
		stroke(view, square(5, 25, true));
		load(view, 2, Color.BLUE, 40);
		stroke(view, square(15, 35, false));
		Bitmap combined = view.combineBitmaps();
		// Squares 5..25 (green) and 15..35 (blue) overlap on 15..25; (20, 20) there is blue, so
		// the later slot lies on top, while (3, 37), outside both, shows the red slot 0.
		assertEquals(Color.GREEN, combined.getPixel(10, 10));
		assertEquals(Color.BLUE, combined.getPixel(20, 20));
		assertEquals(Color.BLUE, combined.getPixel(30, 30));
		assertEquals(Color.RED, combined.getPixel(3, 37));
	}

	@Test
	public void getSavedBitmapDrawsTheCurrentSlotWithItsOutlineInTheStrokeWidth() {
		ImageSelectView view = view(Color.RED, Color.GREEN);
		view.setStrokeWidth(2);
		stroke(view, square(10, 30, true));
		Bitmap saved = view.getSavedBitmap();
		assertEquals(40, saved.getWidth());
		// (20, 10) lies on the top edge of the outline and is red; (20, 14), inside, is the
		// current slot's green.
		assertEquals(Color.RED, saved.getPixel(20, 10));
		assertEquals(Color.GREEN, saved.getPixel(20, 14));
	}

	/** What the view draws, at its own size. */
	public static Bitmap screen(View view) {
		// Also used by EditorStart to capture the editor's whole window.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen;
	}

	@Test
	public void aScaledPhotoShowsCentredItsOutlineMapsOntoItAndMaskingOrSavingLeavesTheScreenAsItWas() {
		// 20x20 slots in an 80x40 view show at twice their size, from x 20 to 60, and the outline
		// runs around view pixels 30..50 x 10..30, bitmap pixels 5..15.
		ImageSelectView view = new ImageSelectView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 80, 40);
		load(view, 0, Color.RED, 20);
		load(view, 1, Color.GREEN, 20);
		view.setStrokeWidth(4);
		float[] outline = square(10, 30, true);
		for (int i = 0; i < outline.length; i += 2) {
			outline[i] += 20;
		}
		stroke(view, outline);
		Bitmap screen = screen(view);
		// View (25, 35) is inside the shown photo and outside the outline, yet shows slot 1's
		// green; (70, 35), right of the photo, is transparent.
		assertEquals(Color.GREEN, screen.getPixel(25, 35));
		assertEquals(Color.TRANSPARENT, screen.getPixel(70, 35));

		Bitmap combined = view.combineBitmaps();
		// combineBitmaps works in bitmap pixels: (10, 10) is inside the 5..15 outline, (2, 2)
		// outside it.
		assertEquals(Color.GREEN, combined.getPixel(10, 10));
		assertEquals(Color.RED, combined.getPixel(2, 2));
		Bitmap saved = view.getSavedBitmap();
		// (10, 5) lies on the outline's top edge.
		assertEquals(Color.RED, saved.getPixel(10, 5));
		assertEquals(Color.GREEN, saved.getPixel(10, 10));
		view.getBitmapMask(1);
		// Masking must not change what the view draws.
		assertTrue(screen.sameAs(screen(view)));
	}

	@Test
	public void aMoveUnderTheTouchToleranceAddsNothingToTheOutline() {
		ImageSelectView view = view(Color.RED, Color.GREEN);
		view.setStrokeWidth(2);
		// Down at (10, 10), then a move and an up at (13, 12): a step of 3 and 2 pixels adds
		// nothing, so (13, 12) stays green.
		stroke(view, 10, 10, 13, 12, 13, 12);
		assertEquals(Color.GREEN, view.getSavedBitmap().getPixel(13, 12));
	}
}
