// Stand-in for the buy screen (a billing and sign-in service): it answers unpaid, finishing at
// once with RESULT_CANCELED.
package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
