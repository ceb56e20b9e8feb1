/*
 * Shared Robolectric setup for the app tests: launch prepares the device, builds and starts
 * AppActivity, and runs pending main-looper work. logged and waitFor search captured Log output by
 * tag. Subclasses call launch before touching app, store, controller or activity.
 */
package com.evvelio.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.vending.billing.PlayStore;
import com.evvelio.game.AppActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	Application app;
	PlayStore store;
	ActivityController<AppActivity> controller;
	AppActivity activity;

	/** The host's part: a device with Play services and, if billing, the Play Store's billing service; then the app. */
	void launch(boolean billing) {
		app = RuntimeEnvironment.getApplication();
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);
		store = new PlayStore(app);
		if (billing) {
			// Binding the Play Store's action and package now returns the in-memory PlayStore as
			// the service, so IabHelper's setup reaches onServiceConnected.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
					new Intent(PlayStore.BIND_ACTION).setPackage(PlayStore.PACKAGE),
					new ComponentName(PlayStore.PACKAGE, "InAppBillingService"), store);
		} else {
			// bindService then returns false, so setup reports billing unavailable.
			shadowOf(app).declareActionUnbindable(PlayStore.BIND_ACTION);
		}
		// setup() takes the activity through onCreate to onResume.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		// Runs main-looper work queued during creation, such as the service connection callback,
		// so billing setup has finished when a test begins.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Matches by substring of the message, so a test may check part of a line.
	 */
	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the app's background threads, running what they post to the UI thread. */
	static void waitFor(String tag, String text) throws InterruptedException {
		// At most 200 rounds of 25 ms, about 5 seconds, idling the main looper each round so
		// posted listener calls run. It then fails with the tag and text.
		for (int i = 0; i < 200 && !logged(tag, text); i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(tag + ": " + text, logged(tag, text));
	}
}
