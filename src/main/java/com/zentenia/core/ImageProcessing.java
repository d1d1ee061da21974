package com.zentenia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageProcessing {
	/**
	 * Pastes photo k (2..filesCount) over photo 1 where mask k-1 is opaque and writes the result
	 * as a JPEG at photo 1's size. Each mask is a PNG of photo 1 as the editor decoded it, which
	 * may be smaller, so it is stretched to photo 1's size; it is transparent outside the outline.
	 * Unused photo and mask slots come as empty strings.
	 */
	public static void combineClonePhotos(int filesCount, String photo1, String photo2, String photo3,
			String photo4, String mask1, String mask2, String mask3, String outFile) {
		String[] photos = { photo2, photo3, photo4 };
		String[] masks = { mask1, mask2, mask3 };
		Bitmap result = BitmapFactory.decodeFile(photo1).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Paint maskPaint = new Paint();
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		for (int k = 0; k < filesCount - 1; k++) {
			// The photo is cut to the mask's opaque part in a layer, then drawn over the base.
			Bitmap layer = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas layerCanvas = new Canvas(layer);
			layerCanvas.drawBitmap(BitmapFactory.decodeFile(photos[k]), 0, 0, null);
			layerCanvas.drawBitmap(BitmapFactory.decodeFile(masks[k]), null, new Rect(0, 0, result.getWidth(), result.getHeight()), maskPaint);
			canvas.drawBitmap(layer, 0, 0, null);
		}
		try (FileOutputStream stream = new FileOutputStream(outFile)) {
			result.compress(Bitmap.CompressFormat.JPEG, 95, stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
