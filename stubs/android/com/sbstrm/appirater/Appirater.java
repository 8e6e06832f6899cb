// Stands in for Appirater (com.sbstrm.appirater), the rate-this-app prompt: counts launches and,
// from the third on, asks to rate the app on its store page.
package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater {

	private static final String PREFS = "appirater";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_DONT_ASK = "dont_show_again";
	private static final int LAUNCHES_UNTIL_PROMPT = 3;

	/** What the user answered: rate, later or no thanks. */
	public abstract static class RatingButtonListener {
		public abstract void onRate();

		public abstract void onLater();

		public abstract void onDeclined();
	}

	public static void appLaunched(Context context, RatingButtonListener listener) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONT_ASK, false)) return;
		int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
		prefs.edit().putInt(KEY_LAUNCHES, launches).apply();
		if (launches >= LAUNCHES_UNTIL_PROMPT) showRateDialog(context, prefs, listener);
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs,
			final RatingButtonListener listener) {
		CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
		new AlertDialog.Builder(context)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONT_ASK, true).apply();
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + context.getPackageName())));
						} catch (ActivityNotFoundException e) {
							// no store on this device: nothing to open
						}
						listener.onRate();
					}
				})
				.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putInt(KEY_LAUNCHES, 0).apply();
						listener.onLater();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONT_ASK, true).apply();
						listener.onDeclined();
					}
				})
				.show();
	}
}
