/*
 * Creates one Google Analytics tracker for the game's property when the process starts, and
 * publishes it in a static field so any code can send hits without a Context.
 */
package com.evvelio.game;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {
	// Google Analytics property of the game
	private static final String TRACKING_ID = "UA-XXXXX-Y";

	public static Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
	}
}
