package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.content.Context;

public class SplashActivity extends Activity {
	/**
	 * The app's home screen is the camera.
	 */
	public static Class<?> getHomeScreenClass(Context context) {
		return CameraPreviewActivity.class;
	}
}
