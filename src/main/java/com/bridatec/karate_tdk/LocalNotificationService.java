/*
 * Starts the reminder chain. When the service is started, a worker thread broadcasts a type-0
 * intent to NotificationPublisherReceiver, which only arms the next alarm, and then the service
 * stops itself. onCreate fetches the notification manager.
 */
package com.bridatec.karate_tdk;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LocalNotificationService extends Service {

    public static final String TAG = "Log_LocalNotService";

	NotificationManager notificationManager;
    public LocalNotificationService() {
        Log.d(TAG, "constructor");
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand flag: " + flags + " startId: " + startId + " intent: " + intent);
        localNotificationTask();
        // START_STICKY asks the system to recreate the service if it is killed. Each start
        // broadcasts again, and the receiver reuses one PendingIntent, so the pending alarm is
        // reset each time.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { throw new UnsupportedOperationException("Not yet implemented"); }

    private void localNotificationTask()
    {
        new Thread(new Runnable() {
            public void run() {
                scheduleNotification();
                stopSelf();
            }
        }).start();
    }


    private void scheduleNotification() {

		// hand over to the receiver, which schedules the next alarm
		Intent notificationIntent = new Intent(this, NotificationPublisherReceiver.class);
		// Type 0 makes the receiver skip the notification and only set the next alarm.
		notificationIntent.putExtra(NotificationPublisherReceiver.NOTIFICATION_TYPE, 0);
		sendBroadcast(notificationIntent);
	}

}
