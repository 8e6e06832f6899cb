/*
 * Shows the splash layout, starts Facebook (when an app id is configured), Crashlytics,
 * GlobalValue and LocalNotificationService, then waits SPLASH_DURATION before checking billing.
 * After the delay it creates an IabHelper, runs its asynchronous setup, and on success queries the
 * inventory. The inventory listener sets isSubscribed and the shared "is_subscribed" preference
 * when either subscription SKU is owned. startNextActivity then routes to StoreActivity or
 * MainActivity based on that field.
 */
package com.bridatec.karate_tdk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.bridatec.karate_tdk.BaseActivity;
import com.bridatec.karate_tdk.LocalNotificationService;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.billing_util.IabHelper;
import com.bridatec.karate_tdk.billing_util.IabResult;
import com.bridatec.karate_tdk.billing_util.Inventory;
import com.bridatec.karate_tdk.billing_util.Purchase;
import com.bridatec.karate_tdk.config.GlobalValue;

public class SplashActivity extends BaseActivity {
	public static final String TAG = "Log_" + SplashActivity.class.getName();

	/**
	 * Delay in milliseconds before billing setup starts, so the splash layout stays visible for at
	 * least this long.
	 */
	private static final int SPLASH_DURATION = 2000;// ms
	private IabHelper billingHelper;
	private boolean isSubscribed;
	SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a final local so the delayed Runnable can hand this activity to IabHelper.
		final SplashActivity activity = this;
		//facebook init
		if(!getResources().getString(R.string.facebook_app_id).equalsIgnoreCase("")){
			FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this);
		}
		// Crashlytics init
		Crashlytics.start(this);

		// global value
		GlobalValue.constructor(this);

		setContentView(R.layout.activity_splash);
		GlobalValue.constructor(this);
		startService(new Intent(this, LocalNotificationService.class));
		// go to next activity after duration
		new Handler().postDelayed(new Runnable() {
			// Runs on the main thread after SPLASH_DURATION, so the billing helper is created and
			// set up only after the delay.
			@Override
			public void run() {
				// init billingHelper
				billingHelper = new IabHelper(activity, activity.getString(R.string.base64_key));

				// Listener that's called when we finish querying the items and subscriptions we own
				final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
					// Called by queryInventoryAsync, which is only issued after setup has
					// succeeded.
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						Log.d(TAG, "Query inventory finished.");

						// Have we been disposed of in the meantime? If so, quit.
						if (billingHelper == null) return;

						// Is it a failure?
						if (result.isFailure()) {
							Log.e(TAG, "Failed to query inventory: " + result);
							return;
						}

						Log.d(TAG, "Query inventory was successful.");
						// These flags only feed the log lines; the stored value below is computed
						// from the Purchase objects directly.
						boolean isPurchase_7d = false;
						boolean isPurchase_1m = false;

						// SUBSCRIPTION_SKU_7_DAYS
						Purchase gp_7d = inventory.getPurchase("seven_days_free_trial_1999");
						if (gp_7d != null) {
							isPurchase_7d = true;
						}
						Log.d(TAG, "User is " + (isPurchase_7d ? "SUBSCRIPTION_SKU_7_DAYS" : "NOT SUBSCRIPTION_SKU_7_DAYS"));
						if (gp_7d != null) {
							Log.d(TAG, gp_7d.getDeveloperPayload());
						}

						// SUBSCRIPTION_SKU_1M
						Purchase gp_1m = inventory.getPurchase("monthly_1999");
						if (gp_1m != null) {
							isPurchase_1m = true;
						}
						Log.d(TAG, "User is " + (isPurchase_1m ? "SUBSCRIPTION_SKU_1M" : "NOT SUBSCRIPTION_SKU_1M"));
						if (gp_1m != null) {
							Log.d(TAG, gp_1m.getDeveloperPayload());
						}

						// Mode 0 is MODE_PRIVATE, and StoreActivity writes the same file and key
						// after a purchase, so both screens share this flag.
						sharedPreferences = getSharedPreferences("CoursesKarateTKD", 0);
						SharedPreferences.Editor ed = sharedPreferences.edit();

						// Either SKU is enough. For example, owning only monthly_1999 stores true,
						// while owning neither stores false and overwrites an earlier true.
						if (gp_1m != null || gp_7d != null) {
							ed.putBoolean("is_subscribed", true);
							isSubscribed = true;
						} else {
							ed.putBoolean("is_subscribed", false);
							isSubscribed = false;
						}
						// apply() writes in the background, and routing reads the in-memory
						// isSubscribed field, so it does not wait for the disk write.
						ed.apply();

						Log.d(TAG, "Initial inventory query finished; enabling main UI.");

						// Reached only when both setup and the query succeed; each failure branch
						// above returns after logging and starts no activity.
						startNextActivity();
					}
				};

				billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						Log.d(TAG, "Setup finished.");

						// On failure this returns, so neither the inventory query nor
						// startNextActivity runs.
						if (!result.isSuccess()) {
							// there was a problem
							Log.e(TAG, "Problem setting up in-app billing: " + result);
							return;
						}

						// Have we been disposed of in the meantime? If so, quit.
						if (billingHelper == null) return;

						// IAB is fully set up. Now, query inventory to see if the user owns any items...
						Log.d(TAG, "Setup successful. Querying inventory.");
						// The result arrives in mGotInventoryListener, which stores the flag and
						// does the routing.
						billingHelper.queryInventoryAsync(mGotInventoryListener);
					}
				});
			}
		}, SPLASH_DURATION);
	}

	/**
	 * When isSubscribed is false, opens StoreActivity with redirect_type 2; when it is true, opens
	 * MainActivity through the startActivity(Class) overload. The splash is finished in both
	 * cases, so Back does not return to it.
	 */
	private void startNextActivity() {
		if (isSubscribed == false) {
			Intent intent = new Intent(this, StoreActivity.class);
			intent.putExtra("redirect_type", 2);
			this.startActivity(intent);
		} else {
			startActivity(MainActivity.class);
		}
		finish();
	}
}
