// Stand-in for the Play Store's side of in-app billing, in memory. Any SKU gets a buy intent; the purchase
// screen answers canceled unless a test's own call to markPaid paid for it. A paid purchase has no valid
// signature (no key here) and stays owned until it is consumed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PlayStore extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";
	private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final Set<String> mPaid = new HashSet<String>();
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();
	private String mScreenSku;
	private String mScreenPayload;
	private int mOrders;

	public PlayStore(Context context) {
		mContext = context;
	}

	public void markPaid(String sku) {
		mPaid.add(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Always 0 whatever the version or type, unlike the Play Store, which can refuse.
		return RESULT_OK;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		mScreenSku = sku;
		mScreenPayload = developerPayload;
		Intent screen = new Intent(Intent.ACTION_VIEW).setPackage(PACKAGE).putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/** What the purchase screen last opened answers: RESPONSE_CODE 0 and an owned purchase when its SKU is paid. */
	public Intent screenResult() {
		Intent data = new Intent();
		if (!mPaid.remove(mScreenSku)) {
			return data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		}
		mOrders++;
		Map<String, Object> purchase = new HashMap<String, Object>();
		purchase.put("orderId", "GPA.0000-" + mOrders);
		purchase.put("productId", mScreenSku);
		purchase.put("purchaseToken", "token-" + mOrders);
		purchase.put("developerPayload", mScreenPayload);
		String json = new JSONObject(purchase).toString();
		mOwned.put("token-" + mOrders, json);
		return data.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", json)
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(mOwned.values());
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			// Empty signatures, which verifyPurchase rejects; the Play Store signs each purchase.
			signatures.add("");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		Log.i("PlayStore", "consumePurchase " + purchaseToken);
		return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
