// Stands in for Crashlytics' internal activity tracker: a singleton that knows the resumed activity.
package com.crashlytics.android.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class v implements Application.ActivityLifecycleCallbacks {

	private static final v INSTANCE = new v();
	private Application application;
	private Activity resumed;

	public static v a() {
		return INSTANCE;
	}

	/** The resumed activity, or null. */
	public Activity e() {
		return resumed;
	}

	public synchronized void register(Application app) {
		if (app == application) return;
		if (application != null) application.unregisterActivityLifecycleCallbacks(this);
		application = app;
		resumed = null;
		app.registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		resumed = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (resumed == activity) resumed = null;
	}

	// The other lifecycle steps don't change which activity is resumed.
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
	public void onActivityStarted(Activity activity) {}
	public void onActivityStopped(Activity activity) {}
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	public void onActivityDestroyed(Activity activity) {}
}
