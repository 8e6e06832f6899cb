/*
 * Packs an owner v with a date, a thread and a throwable into a Callable. call passes all four to
 * v.access$4100 and returns null.
 */
package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

final class CrashRecordCallable implements Callable<Void> {

    private v owner;
    private Date date;
    private Thread thread;
    private Throwable throwable;

    CrashRecordCallable(v owner, Date date, Thread thread, Throwable throwable) {
        this.owner = owner;
        this.date = date;
        this.thread = thread;
        this.throwable = throwable;
    }

    @Override
    public final Void call() throws Exception {
        v.access$4100(owner, date, thread, throwable);
        return null;
    }

}
