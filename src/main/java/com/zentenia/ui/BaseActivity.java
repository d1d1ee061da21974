package com.zentenia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Shows the screen's portrait or landscape layout and answers the purchase checks from what the
 * store has recorded for the app in the "purchases" preferences.
 */
public abstract class BaseActivity extends Activity {
	private static final String FULL_VERSION_ID = "full_version";

	protected abstract int getPortraitLayout();

	protected abstract int getLandscapeLayout();

	protected abstract int getRootLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(getLandscapeLayout());
		} else {
			setContentView(getPortraitLayout());
		}
	}

	public boolean isItemPurchased(Context context, String productId) {
		return context.getSharedPreferences("purchases", Context.MODE_PRIVATE).getBoolean(productId, false);
	}

	public boolean isFullVersion() {
		return isItemPurchased(this, FULL_VERSION_ID);
	}
}
