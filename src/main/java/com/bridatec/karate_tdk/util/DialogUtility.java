/*
 * Shows an alert built from string resources, with one OK button that only closes it; the
 * two-argument form leaves out the title.
 */
package com.bridatec.karate_tdk.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtility {
	public static void alert(Context context, int titleId, int messageId) {
		new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void alert(Context context, int messageId) {
		new AlertDialog.Builder(context).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
