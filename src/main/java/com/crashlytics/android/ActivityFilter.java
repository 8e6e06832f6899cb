/*
 * Answers aU.a for one Crashlytics instance. It returns true when v.a().e() yields no activity or
 * a finishing one, or when crashlytics.j() is false. Otherwise it returns Crashlytics.access$5000
 * for that activity and request.c.
 */
package com.crashlytics.android;

import android.app.Activity;

import com.crashlytics.android.internal.aU;
import com.crashlytics.android.internal.aX;

final class ActivityFilter implements aU {

    private Crashlytics crashlytics;

    ActivityFilter(Crashlytics crashlytics) {
        this.crashlytics = crashlytics;
    }

    @Override
    public final Object a(aX request) {
        Activity activity = com.crashlytics.android.internal.v.a().e();
        if (activity == null || activity.isFinishing() || !crashlytics.j()) return true;
        return Crashlytics.access$5000(crashlytics, activity, request.c);
    }

}
