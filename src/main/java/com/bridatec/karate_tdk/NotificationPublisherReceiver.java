/*
 * Shows reminder notifications and keeps them recurring. Each broadcast it receives may post a
 * notification, then tries to set a one-shot RTC alarm that sends this receiver a type-1 broadcast
 * later. Every alarm therefore both shows a notification and arms the next one. A type-0 broadcast
 * starts the chain by arming the alarm without posting anything.
 */
package com.bridatec.karate_tdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bridatec.karate_tdk.activity.SplashActivity;

import java.util.Random;

public class NotificationPublisherReceiver extends BroadcastReceiver {
    public static final String TAG = "Log_NotifPublReceiver";

    //intent extra key holding the notification type (type 1 shows a notification)
    public static String NOTIFICATION_TYPE = "notification-id";
    public static String NOTIFICATION = "notification";

    //notification messages
    private String[] messages = {"Defeat bigger, stronger attackers! Learn how",
            "Be water, my friend - Bruce Lee", "The best fighter is never angry - Lao Tzu",
            "You've New Lessons Unlocked! Check it out!", "Self defense tips when rules don't apply! Quick lesson?",
            "You have the power to fulfill your dreams!", "We may encounter defeats but must NOT be defeated",
            "True martial arts is progress, not perfection", "Use this when your life is on the line! Quick lesson?",
            "New lessons added!", "Lessons updated (please review)", "We've just unlocked NEW lessons for you!"};

    @Override
    public void onReceive(Context context, Intent intent) {
        //now we are in background, lets find out what type
        int notificationType = intent.getIntExtra(NOTIFICATION_TYPE, 0); //0 - only schedule, otherwise show a notification

        Log.d(TAG, "onReceive NOTIFICATION_TYPE: " + notificationType);

        // Any nonzero type posts a notification, not only 1. Alarms from scheduleNotification
        // always carry 1.
        if(notificationType != 0)
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = getNotification(context);

            // The type doubles as the notification id. Each alarm posts with id 1 and so replaces
            // the previous reminder rather than stacking another.
            int id = intent.getIntExtra(NOTIFICATION_TYPE, 0);
            notificationManager.notify(id, notification);
        }

        // schedule next notification
        try {

					scheduleNotification(context);

        }catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    //builds a notification with a random message that opens the app
    private Notification getNotification(Context context) {

        Intent intent = new Intent(context, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Notification.Builder builder = new Notification.Builder(context);

        // The text is picked uniformly from the twelve messages: nextInt(12) yields an index from
        // 0 to 11.
        Notification notification = builder.setTicker(context.getString(R.string.app_name))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(messages[new Random().nextInt(messages.length)])
                .setSmallIcon(R.drawable.notif_logo_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_logo))
                .setContentIntent(pendingIntent).build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it and SplashActivity
        // opens.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

    private void scheduleNotification(Context context) throws Exception {

        Intent notificationIntent = new Intent(context, NotificationPublisherReceiver.class);

        notificationIntent.putExtra(NotificationPublisherReceiver.NOTIFICATION_TYPE, 1);

        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent every time. set()
        // therefore replaces any alarm still pending instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0 , notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 172800000 ms is 48 hours. RTC alarms do not wake a sleeping device and are delivered
        // once it wakes.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + randIntSec(172800000, 172800000 * 2), pendingIntent);  //between 2 and 4 days
    }

    //returns a random value between min and max, both inclusive
    public static int randIntSec(int min, int max) throws Exception {

        if(max < min)
            throw new Exception("MIN can't be > MAX");

        Random rand = new Random();
        // nextInt(bound) returns 0 to bound-1, so the +1 makes max reachable. With 172800000 and
        // 345600000 the bound is 172800001, and results cover both ends. max - min + 1 must fit in
        // a positive int.
        return rand.nextInt((max - min) + 1) + min;
    }
}
