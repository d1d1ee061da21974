// Stand-in for the maker's helper library (not served): flags in the app's default preferences.
package com.smsbackupandroid.lib;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingsHelper {
	public static void setBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
