// Stands in for the Crashlytics crash reporter (com.crashlytics.android): start() installs a handler
// that keeps each crash on the device (files dir, crashes.log) instead of sending it.
package com.crashlytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
		Context app = context.getApplicationContext();
		if (app instanceof Application) com.crashlytics.android.internal.v.a().register((Application) app);
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second start only points the installed handler at the current files dir.
		if (current instanceof v) ((v) current).context = app;
		else Thread.setDefaultUncaughtExceptionHandler(new v(new Crashlytics(), app, current));
	}

	/** Whether to ask the user before sending a report: the stand-in never asks. */
	boolean j() {
		return false;
	}

	/** Would ask the user on the given activity; the stand-in sends nothing, so the crash is kept. */
	static Object access$5000(Crashlytics crashlytics, Activity activity, Throwable crash) {
		return Boolean.TRUE;
	}
}
