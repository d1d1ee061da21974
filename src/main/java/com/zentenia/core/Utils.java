package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.File;

public class Utils {
	/**
	 * Decodes the file at the largest sample size that still covers width x height, then crops
	 * it to that size. Returns null when the file does not decode.
	 */
	public static Bitmap getThumbnailFromPath(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/**
	 * The folder folderName in the app's pictures, created when missing; no trailing slash.
	 */
	public static String getFolderPath(Context context, String folderName) {
		File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folderName);
		folder.mkdirs();
		return folder.getPath();
	}
}
