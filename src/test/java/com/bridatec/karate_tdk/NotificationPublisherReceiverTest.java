/*
 * Robolectric tests for the reminders. reminders starts LocalNotificationService and waits for the
 * alarm it schedules, then checks the alarm's type and time window. It fires the alarm through the
 * shadow AlarmManager and checks the posted notification's text and target activity, and that an
 * alarm is still scheduled. randIntSecRange samples NotificationPublisherReceiver.randIntSec to
 * pin down its bounds.
 */
package com.bridatec.karate_tdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.bridatec.karate_tdk.activity.SplashActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationPublisherReceiverTest {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;
	/**
	 * The posted text must equal one of these exactly, so changing a message in the app fails the
	 * test until this list changes too.
	 */
	private static final String[] MESSAGES = {"Defeat bigger, stronger attackers! Learn how",
			"Be water, my friend - Bruce Lee", "The best fighter is never angry - Lao Tzu",
			"You've New Lessons Unlocked! Check it out!", "Self defense tips when rules don't apply! Quick lesson?",
			"You have the power to fulfill your dreams!", "We may encounter defeats but must NOT be defeated",
			"True martial arts is progress, not perfection", "Use this when your life is on the line! Quick lesson?",
			"New lessons added!", "Lessons updated (please review)", "We've just unlocked NEW lessons for you!"};

	/** Job 2: the service has an alarm set 2-4 days ahead; the alarm posts a reminder that opens Splash and sets the next. */
	@Test
	public void reminders() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		// Taken before the service starts, so it is no later than the moment the alarm is
		// scheduled.
		long now = System.currentTimeMillis();
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(LocalNotificationService.class).create().startCommand(0, 1);
		// The alarm is read only after idleUntil reports the condition met, so work the service
		// posts has time to run.
		TestSupport.idleUntil("alarm set", () -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The upper bound uses the clock after scheduling, so a slow run still passes: now + 2
		// days ≤ trigger ≤ later + 4 days.
		assertTrue(alarm.getTriggerAtMs() >= now + 2 * DAY && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 4 * DAY);
		// Nothing is posted before the alarm fires.
		assertEquals(0, notifications.size());
		alarms.fireAlarm(alarm);
		TestSupport.idleUntil("reminder posted", () -> notifications.size() == 1);
		// Looked up by notification id 1.
		Notification notification = notifications.getNotification(1);
		assertTrue(Arrays.asList(MESSAGES).contains(
				shadowOf(notification).getContentText().toString()));
		assertEquals(SplashActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertNotNull(alarms.peekNextScheduledAlarm());
	}

	/** Job 2 rule: randIntSec covers both ends and no more, equal ends give min, max < min throws. */
	@Test
	public void randIntSecRange() throws Exception {
		Set<Integer> seen = new HashSet<>();
		// With 500 draws, each of the three values goes unseen with chance (2/3)^500, which is
		// negligible; set equality also rules out 6 or 10.
		for (int i = 0; i < 500; i++) {
			seen.add(NotificationPublisherReceiver.randIntSec(7, 9));
		}
		assertEquals(new HashSet<>(Arrays.asList(7, 8, 9)), seen);
		assertEquals(5, NotificationPublisherReceiver.randIntSec(5, 5));
		// Any exception type passes.
		assertThrows(Exception.class, () -> NotificationPublisherReceiver.randIntSec(3, 2));
	}
}
