/*
 * Talks to the Play Store's billing service over a bound Binder connection: startSetup binds and
 * checks support, after which launchPurchaseFlow, queryInventoryAsync and consumeAsync call the
 * service. A purchase's answer arrives through the host activity's onActivityResult, which must be
 * forwarded to handleActivityResult. That method matches the saved request code and listener,
 * parses the returned JSON into a Purchase and checks its RSA signature against the stored public
 * key. Inventory and consume calls each run on a new thread and post their listener call back to
 * the main looper. dispose unbinds and clears the service, the setup flag and the pending
 * listener.
 */
package com.evvelio.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * The game's in-app billing helper for Google Play's billing service (API 3):
 * each purchase's signature is verified with the app's base64 public key.
 */
public class IabHelper {
	/**
	 * Non-negative codes come from the billing service; the negative ones are made only by this
	 * helper.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String TAG = "IabHelper";
	static final int API_VERSION = 3;

	boolean mDebugLog;
	/**
	 * Set true only when isBillingSupported returned 0; dispose clears it.
	 */
	boolean mSetupDone;
	Context mContext;
	/**
	 * Null until the service connects, and again after a disconnect or dispose.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	String mSignatureBase64;
	/**
	 * Request code and listener of the purchase in flight. Both are set only once a buy intent was
	 * obtained, and a later launch replaces them.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * The listener is called directly when binding fails. Otherwise it is called from
	 * onServiceConnected once the bind completes, which Android runs on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays 3 (billing unavailable) when asInterface yields no service.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
								ITEM_TYPE_INAPP);
					}
				} catch (Exception e) {
					// Any failure of the call, including RemoteException, is reported as -1001.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response,
						mSetupDone ? "Setup successful." : "In-app billing is not supported."));
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// On failure the connection is dropped, so dispose does not unbind one that was never
		// bound.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		mSetupDone = false;
		// Unbinds only a connection that bindService accepted; calling dispose again does nothing
		// more.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * If setup has not connected the service, mService is null. The resulting exception reaches
	 * the listener as -1001, like any other failure here.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			logDebug("Launching buy intent for " + sku);
			// Saved before the screen starts so handleActivityResult can recognise its answer by
			// request code.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The Play Store screen answers through act's onActivityResult, which the host must
			// forward to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start: " + e), null);
		}
	}

	/**
	 * Returns false, leaving the result to the caller, when the request code differs or no
	 * purchase was launched. Otherwise it calls the purchase listener and returns true.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		IabResult result;
		Purchase purchase = null;
		// Missing data counts as response 0 and then fails the null check below as -1002.
		int responseCode = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, 0);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Worked: RESULT_CANCELED with RESPONSE_CODE 1 gives -1005, while RESULT_OK with
		// RESPONSE_CODE 7 gives 7.
		if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(resultCode == Activity.RESULT_OK ? responseCode : IABHELPER_USER_CANCELLED,
					"Purchase canceled or failed.");
		} else if (purchaseData == null || dataSignature == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null purchase data or signature.");
		} else {
			try {
				// Parsed before verifying so a failure can name the SKU; a JSONException leaves
				// purchase null and yields -1002.
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
				result = verifyPurchase(purchaseData, dataSignature)
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
						: new IabResult(IABHELPER_VERIFICATION_FAILED,
								"Signature verification failed for sku " + purchase.getSku());
			} catch (Exception e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		// On a verification failure the listener still receives the parsed purchase, with result
		// -1003, so it must check the result before granting anything.
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Rebuilds the RSA key from the base64 X.509 key on each call and checks a SHA1withRSA
	 * signature over the data. Any exception, such as from malformed base64, counts as not
	 * verified and is logged.
	 */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The bytes must match exactly what was signed, which is why callers pass the raw JSON
			// string.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Built on the main looper so the listener runs on the UI thread whatever thread called
		// this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// Blocking Binder call, hence the background thread.
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
							null);
					int response = owned.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The two lists are index-aligned: signature i belongs to purchase i.
						// Unverified purchases are logged and left out of the inventory.
						for (int i = 0; i < dataList.size(); i++) {
							if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
								inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
							} else {
								Log.w(TAG, "Purchase signature verification FAILED: " + dataList.get(i));
							}
						}
					}
					// Carries the service's response even when it is not 0, in which case the
					// inventory is empty.
					result = new IabResult(response, "Inventory refresh.");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				final IabResult fResult = result;
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(fResult, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes by the purchase's token on a new thread. The service's response code becomes the
	 * result, and the listener runs on the main thread with the same purchase.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(),
							purchase.getToken());
					result = new IabResult(response, "Consume of sku " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming: " + e);
				}
				final IabResult fResult = result;
				handler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, fResult);
					}
				});
			}
		}).start();
	}
}
