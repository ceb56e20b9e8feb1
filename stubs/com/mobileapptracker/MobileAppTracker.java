// Stand-in for the MobileAppTracker SDK: it logs each event under the tag "MAT".
package com.mobileapptracker;

import android.util.Log;

public class MobileAppTracker {
	private static final MobileAppTracker sInstance = new MobileAppTracker();

	public static MobileAppTracker getInstance() {
		return sInstance;
	}

	public void measureEvent(MATEvent event) {
		Log.i("MAT", "measureEvent " + event);
	}
}
