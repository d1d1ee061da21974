// Stand-in for the maker's helper library (not served): the promo display count, the trial check
// and the rate prompt, kept in the app's default preferences. Nothing in the project grants a
// trial, so isTrialPeriod answers false unless a trial end has been stored.
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class MarketingHelper {
	private static final String PROMO_DISPLAYS = "promo_displays";
	private static final String TRIAL_END = "trial_end";
	private static final String RATE_STARTS = "rate_starts";

	private final Activity activity;

	public MarketingHelper(Activity activity) {
		this.activity = activity;
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The stored count of promo displays, first raised by one when count is true.
	 */
	public static int getPromoDisplaysNumber(Context context, boolean count) {
		int number = prefs(context).getInt(PROMO_DISPLAYS, 0);
		if (count) {
			number++;
			setPromoDisplaysNumber(context, number);
		}
		return number;
	}

	public static void setPromoDisplaysNumber(Context context, int number) {
		prefs(context).edit().putInt(PROMO_DISPLAYS, number).commit();
	}

	public static boolean isTrialPeriod(Context context) {
		return prefs(context).getLong(TRIAL_END, 0) > System.currentTimeMillis();
	}

	/**
	 * Counts one start.
	 */
	public void updateRateCondition() {
		prefs(activity).edit().putInt(RATE_STARTS, prefs(activity).getInt(RATE_STARTS, 0) + 1).commit();
	}

	/**
	 * True at the starts-th counted start only.
	 */
	public boolean showRate(int starts) {
		return prefs(activity).getInt(RATE_STARTS, 0) == starts;
	}

	/**
	 * Yes opens the store page of packageName; no closes the dialog.
	 */
	public Dialog createRateDialog(String title, final String packageName) {
		return new AlertDialog.Builder(activity)
				.setTitle(title)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.create();
	}
}
