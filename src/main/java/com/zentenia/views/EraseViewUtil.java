/*
 * Erases a connected patch of similar colour from a bitmap, starting at a touched pixel. It works
 * like a paint-bucket fill that paints transparency. It copies the input, then runs a
 * breadth-first flood fill over the 4-connected neighbours of the seed. The fill clears every
 * reached pixel whose red, green and blue channels each lie within 75% to 125% of the seed pixel's
 * channel.
 */
package com.zentenia.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;

import java.util.LinkedList;

public class EraseViewUtil {
	/**
	 * Returns the input object itself when (x, y) lies outside the bitmap, and otherwise returns a
	 * new ARGB_8888 copy with the matching region made transparent.
	 */
	public static Bitmap getAutoErasedBitmap(Bitmap aBitmap, int x, int y) {
		int width = aBitmap.getWidth();
		int height = aBitmap.getHeight();
		if (!inRange(x, 0, width) || !inRange(y, 0, height)) {
			return aBitmap;
		}
		// Drawing onto a fresh ARGB_8888 bitmap gives a mutable copy with an alpha channel, so
		// setPixel can store TRANSPARENT without touching the caller's bitmap.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(aBitmap, 0, 0, null);
		int pixel = bitmap.getPixel(x, y);
		// Each channel gets an inclusive window around the seed value, for example red 200 gives
		// 150..250. A black seed gives 0..0, so only exact matches spread.
		short rFrom = (short) (0.75 * ((pixel >> 16) & 0xFF));
		short rTo = (short) (1.25 * ((pixel >> 16) & 0xFF));
		short gFrom = (short) (0.75 * ((pixel >> 8) & 0xFF));
		short gTo = (short) (1.25 * ((pixel >> 8) & 0xFF));
		short bFrom = (short) (0.75 * (pixel & 0xFF));
		short bTo = (short) (1.25 * (pixel & 0xFF));
		LinkedList<Point> pointQueue = new LinkedList<Point>();
		pointQueue.add(new Point(x, y));
		do {
			Point point = pointQueue.poll();
			// A pixel turned TRANSPARENT doubles as the visited mark, so the != TRANSPARENT test
			// below keeps any pixel from being queued twice.
			bitmap.setPixel(point.x, point.y, Color.TRANSPARENT);
			Log.d("Erase", "pointQueue.size = " + pointQueue.size()
					+ " % = " + pointQueue.size() * 100
					/ (height * width));
			int neighbourX = point.x - 1;
			int neighbourY = point.y;
			// Neighbours are cleared before they are queued rather than when they are polled,
			// which keeps duplicates out of the queue.
			if ((inRange(neighbourX, 0, width))
					&& (bitmap.getPixel(neighbourX, neighbourY) != Color.TRANSPARENT)
					&& (inRange(bitmap.getPixel(neighbourX, neighbourY), rFrom, rTo, gFrom, gTo,
							bFrom, bTo))) {
				bitmap.setPixel(neighbourX, neighbourY, Color.TRANSPARENT);
				pointQueue.add(new Point(neighbourX, neighbourY));
			}
			neighbourX = point.x + 1;
			neighbourY = point.y;
			if ((inRange(neighbourX, 0, width))
					&& (bitmap.getPixel(neighbourX, neighbourY) != Color.TRANSPARENT)
					&& (inRange(bitmap.getPixel(neighbourX, neighbourY), rFrom, rTo, gFrom, gTo,
							bFrom, bTo))) {
				bitmap.setPixel(neighbourX, neighbourY, Color.TRANSPARENT);
				pointQueue.add(new Point(neighbourX, neighbourY));
			}
			neighbourX = point.x;
			neighbourY = point.y - 1;
			if ((inRange(neighbourY, 0, height))
					&& (bitmap.getPixel(neighbourX, neighbourY) != Color.TRANSPARENT)
					&& (inRange(bitmap.getPixel(neighbourX, neighbourY), rFrom, rTo, gFrom, gTo,
							bFrom, bTo))) {
				bitmap.setPixel(neighbourX, neighbourY, Color.TRANSPARENT);
				pointQueue.add(new Point(neighbourX, neighbourY));
			}
			neighbourX = point.x;
			neighbourY = point.y + 1;
			if ((inRange(neighbourY, 0, height))
					&& (bitmap.getPixel(neighbourX, neighbourY) != Color.TRANSPARENT)
					&& (inRange(bitmap.getPixel(neighbourX, neighbourY), rFrom, rTo, gFrom, gTo,
							bFrom, bTo))) {
				bitmap.setPixel(neighbourX, neighbourY, Color.TRANSPARENT);
				pointQueue.add(new Point(neighbourX, neighbourY));
			}
		} while (!pointQueue.isEmpty());
		return bitmap;
	}

	/**
	 * Half-open range: min is allowed, max is not.
	 */
	private static boolean inRange(int x, int min, int max) {
		return ((x >= min) && (x < max));
	}

	/**
	 * Alpha is ignored, and only the three colour channels are compared with the inclusive bounds.
	 */
	private static boolean inRange(int color, short rFrom, short rTo,
			short gFrom, short gTo, short bFrom, short bTo) {
		return ((rFrom <= ((color >> 16) & 0xFF))
				&& (rTo >= ((color >> 16) & 0xFF))
				&& (gFrom <= ((color >> 8) & 0xFF))
				&& (gTo >= ((color >> 8) & 0xFF))
				&& (bFrom <= (color & 0xFF)) && (bTo >= (color & 0xFF)));
	}

}
