// Stands in for Crashlytics' internal filter interface: decides whether a crash report goes on.
package com.crashlytics.android.internal;

public interface aU {
	Object a(aX request);
}
