// Stand-in for the AppsFlyer SDK: it logs each call under the tag "AppsFlyer".
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
	}

	/**
	 * Only logs here, whereas the AppsFlyer SDK validates the purchase with its servers before
	 * tracking revenue.
	 */
	public static void validateAndTrackInAppPurchase(Context context, String publicKey, String signature,
			String purchaseData, String price, String currency, Map<String, String> additionalParameters) {
		Log.i(TAG, "validateAndTrackInAppPurchase " + purchaseData + " signature=" + signature + " price="
				+ price + " " + currency + " " + additionalParameters);
	}
}
