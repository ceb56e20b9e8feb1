// Stand-in for Google Analytics: it makes the tracker.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	/**
	 * Ignores the context, unlike Google Analytics, which builds on it.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		Log.i(Tracker.TAG, "newTracker " + trackingId);
		return new Tracker();
	}
}
