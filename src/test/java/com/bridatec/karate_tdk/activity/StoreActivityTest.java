/*
 * Drives the store screen against a billing service under Robolectric. `store` builds the activity
 * with one int extra and runs the main looper, so the service bind completes. Purchase outcomes
 * are read back from the store's log through `errors`. Every test first registers a billing
 * service, either the default one from `TestSupport` or `SellingStore`, whose buy intent lets a
 * purchase result be fed back through `receiveResult`.
 */
package com.bridatec.karate_tdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.TestSupport;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

	/** Job 3: both buttons ask to buy their item, refused (logged), the screen stays; Later opens Main. */
	@Test
	public void purchaseRefusedThenLater() {
		// With the default billing service registered, each buy request comes back refused, and
		// the store logs the refusal.
		TestSupport.registerBilling();
		StoreActivity store = store("redirect_type", 2);
		store.findViewById(R.id.buttonFreePeriod).performClick();
		store.findViewById(R.id.button1899).performClick();
		// The two failures are expected in click order: the free-trial item first, then the
		// monthly one.
		assertEquals("Unable to buy seven_days_free_trial_1999.|Unable to buy monthly_1999.", errors());
		assertFalse(store.isFinishing());
		// A refused purchase starts no activity.
		assertNull(shadowOf(store).getNextStartedActivity());
		store.findViewById(R.id.buttonLater).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 3: opened for a billed book there is no Later; back opens Main. */
	@Test
	public void billedBookNoLaterBackToMain() {
		TestSupport.registerBilling();
		StoreActivity store = store("content_type", 2);
		assertEquals(View.GONE, store.findViewById(R.id.buttonLater).getVisibility());
		// For a billed book, back leads to Main rather than leaving the store.
		store.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	/** Billing rule: a purchase whose signature does not verify does not subscribe. */
	@Test
	public void unverifiedPurchaseRefused() {
		// This bind intent's action and package are what the store is expected to bind to.
		// Registering a service for it replaces the default one.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Store"), new SellingStore());
		StoreActivity store = store("redirect_type", 2);
		store.findViewById(R.id.button1899).performClick();
		// The started intent is the one inside `SellingStore`'s PendingIntent, so its action names
		// the requested item.
		Intent buy = shadowOf(store).getNextStartedActivity();
		assertEquals("buy monthly_1999", buy.getAction());
		// Returns a result with response code 0 and purchase data for the monthly item, but with a
		// signature that does not verify.
		shadowOf(store).receiveResult(buy, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"monthly_1999\",\"purchaseState\":0}")
				.putExtra("INAPP_DATA_SIGNATURE", "Ym9ndXM="));
		// The default here is false, so the check fails only if the store wrote true.
		assertFalse(store.getSharedPreferences("CoursesKarateTKD", 0).getBoolean("is_subscribed", false));
		assertNull(shadowOf(store).getNextStartedActivity());
		assertTrue(errors().startsWith("Signature verification failed for purchase"));
	}

	private static StoreActivity store(String extra, int value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra(extra, value);
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
		// The main looper is run so that posted work, such as the service connection, finishes
		// before the test clicks anything.
		shadowOf(Looper.getMainLooper()).idle();
		return store;
	}

	/** The purchase errors the store logged, their results' messages joined by |. */
	private static String errors() {
		// Only "Error purchasing" messages are kept. The regex drops everything through
		// "IabResult: " and everything from " (response" on. So "...IabResult: Unable to buy
		// monthly_1999. (response ...)" becomes "Unable to buy monthly_1999.".
		return ShadowLog.getLogsForTag("Log_StoreActivity").stream().filter(log -> log.msg.startsWith("Error purchasing"))
				.map(log -> log.msg.replaceAll(".*IabResult: | \\(response.*", "")).collect(Collectors.joining("|"));
	}

	/** A Play Store that offers items for sale (owning none), so the purchase flow starts. */
	private static class SellingStore extends InAppBillingService {
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle answer = new Bundle();
			// Response code 0 marks the request as accepted, so the store goes on to start the buy
			// intent.
			answer.putInt("RESPONSE_CODE", 0);
			// The action "buy " + sku lets the test identify the requested item. `FLAG_IMMUTABLE`
			// satisfies newer platforms, which require a mutability flag on PendingIntents.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy " + sku), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}
	}
}
