// Stand-in for the maker's helper library (not served): reports an error by logging it under its name.
package com.smsbackupandroid.lib;

import android.util.Log;

public class ExceptionHandler {
	public ExceptionHandler(Throwable throwable, String name) {
		Log.e(name, throwable.toString(), throwable);
	}
}
