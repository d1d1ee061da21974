package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the image of the first URI in the "uris" extra, filling the screen.
 */
public class ChooseProcessingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageURI((Uri) getIntent().getParcelableArrayExtra(BackgroundManualEraserActivity.INTENT_PARAM_URIS)[0]);
		setContentView(image);
	}
}
