// Stand-in for a Google Analytics tracker: it logs each hit under the tag "GoogleAnalytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	public static final String TAG = "GoogleAnalytics";
	private String mScreenName;

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, "send screen=" + mScreenName + " " + params);
	}
}
