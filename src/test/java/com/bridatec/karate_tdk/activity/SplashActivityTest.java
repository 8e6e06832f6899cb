/*
 * Runs the splash screen under Robolectric with and without a registered billing service. Each
 * test builds the activity, advances the clock, and then checks which activity, if any, was
 * started, whether the splash finished, and the subscription flag it wrote.
 */
package com.bridatec.karate_tdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridatec.karate_tdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** Jobs 1 and 20: a non-subscriber goes to the store after the splash; crash reporting is on. */
	@Test
	public void startGoesToStore() {
		// Registers a billing service, so billing setup can succeed and the non-subscriber path is
		// taken.
		TestSupport.registerBilling();
		// The default handler is cleared first, so the final assertion proves the splash itself
		// installed the crash-reporting handler.
		Thread.setDefaultUncaughtExceptionHandler(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Covers the splash delay before polling for the started store activity.
		TestSupport.idleFor(2000);
		TestSupport.idleUntil("store started", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("redirect_type", 0));
		assertTrue(splash.isFinishing());
		// The default is true, so reading false proves the splash wrote the flag.
		assertFalse(splash.getSharedPreferences("CoursesKarateTKD", 0).getBoolean("is_subscribed", true));
		assertEquals("com.crashlytics.android",
				Thread.getDefaultUncaughtExceptionHandler().getClass().getPackage().getName());
	}

	/** Job 1 rule: without the billing service, setup fails and the splash starts nothing. */
	@Test
	public void withoutBillingSplashStays() {
		// No billing service is registered here, so binding finds nothing to connect to.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// This runs twice as long as the 2000 ms splash wait above, so a late start would have
		// shown up.
		TestSupport.idleFor(4000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}
}
