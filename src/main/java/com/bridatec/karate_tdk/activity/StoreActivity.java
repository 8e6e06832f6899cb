/*
 * A subscription store screen. It reads optional content_type and redirect_type extras, and
 * content_type 2 hides the Later button. onCreate starts IabHelper setup, which only logs. Each
 * subscription button launches a "subs" purchase flow with request code 10001. onActivityResult
 * forwards every result to the helper, and the helper calls mPurchaseFinishedListener. A
 * successful purchase of either SKU logs it to Facebook, stores is_subscribed true, clears the
 * task and opens MainActivity. Back and Later also clear the task and open MainActivity.
 */
package com.bridatec.karate_tdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.facebook.appevents.AppEventsLogger;
import com.bridatec.karate_tdk.BaseActivity;
import com.bridatec.karate_tdk.R;
import com.bridatec.karate_tdk.billing_util.IabHelper;
import com.bridatec.karate_tdk.billing_util.IabResult;
import com.bridatec.karate_tdk.billing_util.Purchase;

import java.math.BigDecimal;
import java.util.Currency;

public class StoreActivity extends BaseActivity implements OnClickListener
{
	private final static String TAG = "Log_" + StoreActivity.class.getSimpleName();

	private boolean isSubscribed;

	private Context self;
	private IabHelper billingHelper;
	Button buttonFreePeriod;
	Button button1899;
	Button buttonLater;
	/**
	 * Read from the content_type extra. The value 2 hides the Later button in initUI; any other
	 * value shows it.
	 */
	int templateType = 1;
	/**
	 * Read from the redirect_type extra; SplashActivity sends 2.
	 */
	int redirectType = 1;

	/**
	 * Null unless facebook_app_id is non-empty, because it is created only in that case.
	 */
	private AppEventsLogger logger;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		self = this;

		if (!getResources().getString(R.string.facebook_app_id).equalsIgnoreCase("")) {
			logger = AppEventsLogger.newLogger(this);
		}
		if (getActionBar() != null)
			getActionBar().hide();

		// intent
		Bundle extras = getIntent().getExtras();
		// Extras are optional; without them both types keep their default of 1.
		if (extras != null)
		{
			templateType =   extras.getInt("content_type", 1);
			redirectType = extras.getInt("redirect_type", 1);
		}
		// Must run after the extras are read, because it decides the Later button from
		// templateType.
		initUI();


		// Create the helper, passing it our context and the public key to verify signatures with
		billingHelper = new IabHelper(this, getString(R.string.base64_key));
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// This callback only logs; no inventory query is made on this screen.
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// there was a problem
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (billingHelper == null) return;

				Log.d(TAG, "Setup successful. Querying inventory.");

			}
		});

	}




	private void initUI()
	{

		buttonFreePeriod = (Button) findViewById(R.id.buttonFreePeriod);
		button1899 = (Button) findViewById(R.id.button1899);
		buttonLater = (Button) findViewById(R.id.buttonLater);

		// With templateType 2 the Later button gets no click listener as well as being hidden.
		if (templateType == 2)
		{
			buttonLater.setVisibility(View.GONE);
		} else {
			buttonLater.setVisibility(View.VISIBLE);
			buttonLater.setOnClickListener(this);
		}

		buttonFreePeriod.setOnClickListener(this);
		button1899.setOnClickListener(this);

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityCompat.finishAffinity(this);
		startActivity(MainActivity.class);
	}

	@Override
	public void onClick(View v) {
		// developer payload is left empty
		final String PAYLOAD = "";
		switch (v.getId()) {
			case R.id.buttonFreePeriod:
				Log.d(TAG, "Launching purchase flow for subscription.");
				// Both buttons share request code 10001 and the same listener; the outcome returns
				// through onActivityResult to the helper.
				billingHelper.launchPurchaseFlow(this, "seven_days_free_trial_1999", "subs",
						10001, mPurchaseFinishedListener, PAYLOAD);
				break;
			case R.id.button1899:
				Log.d(TAG, "Launching purchase flow for subscription.");
				billingHelper.launchPurchaseFlow(this, "monthly_1999", "subs",
						10001, mPurchaseFinishedListener, PAYLOAD);
				break;
			case R.id.buttonLater:
				// Later leaves the store the same way the Back key does.
				onBackPressed();
			default:
				break;
		}
	}

	// Callback for when a purchase is finished
	public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Invoked by the helper while handleActivityResult processes the purchase response.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (billingHelper == null) return;

			if (result.isFailure()) {

				Log.e(TAG, "Error purchasing: " + result);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Only the two subscription SKUs grant access. For example, a success for monthly_1999
			// logs a 19.99 USD purchase, writes is_subscribed true to CoursesKarateTKD (which
			// SplashActivity reads) and opens MainActivity on a cleared task.
			if (purchase.getSku().equals("monthly_1999") || purchase.getSku().equals("seven_days_free_trial_1999") ) {
				// Checked again because the logger exists only when the Facebook app id is set.
				if(!getResources().getString(R.string.facebook_app_id).equalsIgnoreCase("")){
					logger.logPurchase(BigDecimal.valueOf(19.99), Currency.getInstance("USD"));
				}

				//set subscribed is true
				SharedPreferences sharedPreferences = getSharedPreferences("CoursesKarateTKD", 0);
				SharedPreferences.Editor ed = sharedPreferences.edit();
				ed.putBoolean("is_subscribed", true);
				ed.apply();
				isSubscribed = true;


				// jump to main home screen
				finishAffinity();
				startActivity(MainActivity.class);
			}
			else {
				// For any other SKU, returns result code 0 with an empty intent and closes the
				// store.
				Intent intent = new Intent();
				setResult(0, intent);
				finish();


			}			
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Forwarding every result lets the helper match request code 10001 and invoke
		// mPurchaseFinishedListener.
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode: " + resultCode + " data: " + data);
		// Pass on the activity result to the helper for handling
		billingHelper.handleActivityResult(requestCode, resultCode, data);

	}
}
