// Stands in for Crashlytics' internal crash request: c is the crash being reported.
package com.crashlytics.android.internal;

public class aX {
	public final Throwable c;

	public aX(Throwable c) {
		this.c = c;
	}
}
