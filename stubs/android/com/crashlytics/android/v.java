// Stands in for Crashlytics' uncaught-exception handler: keeps the crash as one line of crashes.log
// in the app's files dir, then hands it on to the handler it replaced.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.internal.aX;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

final class v implements Thread.UncaughtExceptionHandler {

	private final Crashlytics crashlytics;
	private final Thread.UncaughtExceptionHandler previous;
	Context context;

	v(Crashlytics crashlytics, Context context, Thread.UncaughtExceptionHandler previous) {
		this.crashlytics = crashlytics;
		this.context = context;
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			if (Boolean.TRUE.equals(new ActivityFilter(crashlytics).a(new aX(ex)))) {
				new CrashRecordCallable(this, new Date(), thread, ex).call();
			}
		} catch (Exception e) {
			Log.e("Crashlytics", "Could not keep the crash", e);
		}
		if (previous != null) previous.uncaughtException(thread, ex);
	}

	static void access$4100(v owner, Date date, Thread thread, Throwable throwable) throws IOException {
		try (FileWriter out = new FileWriter(new File(owner.context.getFilesDir(), "crashes.log"), true)) {
			out.write(date + "\t" + thread.getName() + "\t" + String.valueOf(throwable).replace('\n', ' ') + "\n");
		}
	}
}
