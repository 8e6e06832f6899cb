/*
 * Drives in-app subscriptions through the Play billing AIDL service. Callers run startSetup first;
 * its ServiceConnection fills the shared service field that queryInventoryAsync and
 * launchPurchaseFlow use later. An inventory query pages through getPurchases on a worker thread
 * and posts its result back to the main looper. launchPurchaseFlow starts a purchase and saves its
 * request code and listener. The purchase finishes when the hosting Activity forwards its
 * onActivityResult to handleActivityResult. Both paths pass each purchase through verify before
 * reporting it.
 */
package com.bridatec.karate_tdk.billing_util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service (API 3): setup, the owned subscriptions and the
 * purchase flow. A purchase counts only if its signature verifies against the app's public key.
 */
public class IabHelper {
	private static final String TAG = "Log_IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_SUBS = "subs";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * Package-private so IabResult can compare against it; the negative codes below are produced
	 * by this class itself.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context context;
	private final String base64Key;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect. It is written by the
	 * connection callbacks on the main thread and read by the inventory thread.
	 */
	private IInAppBillingService service;
	private int requestCode;
	/**
	 * Non-null only while a started purchase waits for its result; handleActivityResult matches
	 * requestCode against it and clears it so each result is delivered once.
	 */
	private OnIabPurchaseFinishedListener purchaseListener;

	/** base64Key: the app's RSA public key (X.509, Base64) that purchases are verified with. */
	public IabHelper(Context context, String base64Key) {
		// The application context keeps the helper from holding on to an Activity; it is used for
		// binding and for the package name.
		this.context = context.getApplicationContext();
		this.base64Key = base64Key;
	}

	/** Binds the billing service; the listener hears whether subscriptions can be billed. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// asInterface gives null for a null binder, hence the check.
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onIabSetupFinished(unavailable());
					return;
				}
				try {
					// Only the subs type is checked; any nonzero code is passed on as the result's
					// response.
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS);
					listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Subscriptions not available."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during setup."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package pins the bind to the Play Store app, since newer Android versions
		// reject implicit service intents.
		intent.setPackage("com.android.vending");
		// When bindService returns false no connection callback will follow, so the listener is
		// told here instead.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(unavailable());
		}
	}

	/** Asks for the owned subscriptions on a background thread; answers on the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Created before the thread starts, so the reply lands on the main thread whichever thread
		// called in.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				// The inventory is filled in place; on an error it still holds whatever pages were
				// read before the failure.
				final IabResult result = queryPurchases(inventory);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}, "IabHelper-inventory").start();
	}

	private IabResult queryPurchases(Inventory inventory) {
		// null asks for the first page; each response's INAPP_CONTINUATION_TOKEN asks for the
		// next, and an empty or missing token ends the loop.
		String continuationToken = null;
		try {
			do {
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS, continuationToken);
				// A missing RESPONSE_CODE reads as IABHELPER_BAD_RESPONSE.
				int response = owned.getInt(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error querying owned items.");
				}
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists pair up by index, so a length mismatch makes the whole page
				// unusable.
				if (data == null || signatures == null || data.size() != signatures.size()) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "Bad answer to the owned items query.");
				}
				for (int i = 0; i < data.size(); i++) {
					// Entries that fail verification are skipped and logged; the query still
					// reports success without them.
					if (verify(data.get(i), signatures.get(i))) {
						inventory.addPurchase(new Purchase(data.get(i)));
					} else {
						Log.w(TAG, "Signature verification failed, purchase ignored: " + data.get(i));
					}
				}
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continuationToken));
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying owned items.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory query successful.");
	}

	/**
	 * Asks the service for a buy intent and starts it; the answer comes back through
	 * handleActivityResult with this requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (service == null) {
			listener.onIabPurchaseFinished(unavailable(), null);
			return;
		}
		try {
			// extraData goes to the service as the developer payload and can be read back from
			// Purchase.getDeveloperPayload.
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// These are stored only after a buy intent was obtained, so an early failure leaves no
			// pending listener.
			this.requestCode = requestCode;
			purchaseListener = listener;
			// The flow finishes later in the calling Activity's onActivityResult, which has to
			// forward to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// The listener was already stored by this point; clearing it keeps a later, unrelated
			// activity result from being routed to it.
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase flow."), null);
		}
	}

	/** Returns true if the result belonged to the purchase flow (and was handled). */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no purchase pending, return false and are
		// left to the caller.
		if (purchaseListener == null || requestCode != this.requestCode) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any callback, so the listener runs at most once even if it starts another
		// purchase.
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No data in the purchase result."), null);
			return true;
		}
		int response = data.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
		// Cancellation is checked first, so a user backing out gets IABHELPER_USER_CANCELLED
		// whatever code the intent carries.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled."), null);
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (!verify(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for purchase " + purchaseData), null);
			} else {
				try {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."),
							new Purchase(purchaseData));
				} catch (JSONException e) {
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				}
			}
		}
		return true;
	}

	private static IabResult unavailable() {
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}

	/** True only if signature is base64Key's SHA1withRSA signature of data; an empty key verifies nothing. */
	private boolean verify(String data, String signature) {
		// A missing key, data or signature all return false before any crypto runs.
		if (TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) return false;
		try {
			// The key is decoded and parsed again on every call.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(data.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
