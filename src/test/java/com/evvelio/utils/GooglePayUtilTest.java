/*
 * Drives GooglePayUtil's static entry points against the in-memory PlayStore and checks their
 * effects through log lines under the Lua, MAT, AppsFlyer, GoogleAnalytics, TalkingData and
 * billing tags. The PlayStore's signatures are empty, so paid purchases fail verification. Tests
 * then call the wrapper's listeners directly with a success result to reach the code that follows
 * verification.
 */
package com.evvelio.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GooglePayUtilTest extends AppTestBase {
	static final String SKU = "com.qiku.game.product_1";

	/** Lua buys SKU; what the Play Store's purchase screen answers reaches the activity. */
	Purchase buy() throws Exception {
		GooglePayUtil.buyProduct(SKU, "pk1", 7);
		shadowOf(getMainLooper()).idle();
		assertEquals(GooglePayUtil.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent data = store.screenResult();
		// The screen answers RESPONSE_CODE 0 only for a SKU markPaid set, mapped here to
		// RESULT_OK; anything else becomes RESULT_CANCELED.
		boolean paid = data.getIntExtra("RESPONSE_CODE", 1) == 0;
		shadowOf(activity).callOnActivityResult(GooglePayUtil.RC_REQUEST,
				paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		// Rebuilt from the screen's JSON with an empty signature, for the direct listener calls
		// below; null when canceled.
		return paid ? new Purchase("inapp", data.getStringExtra("INAPP_PURCHASE_DATA"), "") : null;
	}

	@Test
	public void canceledPurchaseGivesLuaMinusOne() throws Exception {
		launch(true);
		buy();
		assertTrue(logged("Lua", "function 7(-1)"));
	}

	@Test
	public void paidPurchaseIsTrackedRefusedByTheCheckAndConsumedBehindIt() throws Exception {
		launch(true);
		store.markPaid(SKU);
		Purchase purchase = buy();
		assertTrue(logged("MAT", "revenue=0.99 USD"));
		assertTrue(logged("AppsFlyer", "af_revenue=0.99"));
		assertTrue(logged("GoogleAnalytics", "transactionRevenue=0.99"));
		assertTrue(logged("TalkingData", "onChargeRequest GPA.0000-1 " + SKU + " 0.99 USD"));
		// Verification fails on the empty signature, and the test expects Lua to get -1 even
		// though the analytics calls were made.
		assertTrue(logged(GooglePayUtil.TAG, "Signature verification failed for sku " + SKU));
		assertTrue(logged("Lua", "function 7(-1)"));

		// Calling the purchase listener directly with success skips verification. waitFor then
		// lets background work and its posted callbacks finish before the Lua line with order 1's
		// token is expected.
		activity.mGooglePayUtil.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		waitFor("Lua", "function 7({\"pkId\":\"pk1\",\"orderId\":\"GPA.0000-1\",\"productId\":\"" + SKU
				+ "\",\"token\":\"token-1\"");
	}

	@Test
	public void withoutBillingLuaGetsMinusOneAndAToast() {
		launch(false);
		GooglePayUtil.buyProduct(SKU, "pk1", 7);
		shadowOf(getMainLooper()).idle();
		assertTrue(logged("Lua", "function 7(-1)"));
		assertEquals("IAB helper is not set up.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unfinishedPurchasesAreConsumedForTheLuaGlobal() throws Exception {
		launch(true);
		store.markPaid(SKU);
		Inventory inventory = new Inventory();
		// Buying first makes the store own token-1, so the inventory query below finds it, but it
		// fails verification and no checkConSumeCharge reaches Lua.
		inventory.addPurchase(buy());
		GooglePayUtil.queryUnFinshed();
		assertTrue(logged("GoogleAnalytics", "action=loginSuc"));
		waitFor(IabHelper.TAG, "Purchase signature verification FAILED");
		shadowOf(getMainLooper()).idle();
		assertFalse(logged("Lua", "checkConSumeCharge"));

		// The hand-built inventory holding the bought purchase reaches the code that runs after a
		// successful query.
		activity.mGooglePayUtil.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0, "Success"), inventory);
		waitFor("Lua", "checkConSumeCharge({");
		assertTrue(logged("Lua", "\"token\":\"token-1\""));
	}
}
