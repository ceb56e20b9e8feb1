package com.evvelio.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;
import com.evvelio.game.MyApplication;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Google Play billing and the Lua side of the game. The constructor stores the one
 * instance in sInstance, and every static entry point goes through it, so construct this first and
 * call onCreate before buyProduct or queryUnFinshed.
 */
public class GooglePayUtil {
	// Debug tag, for logging
	public static final String TAG = "GPlayIABP";
	static boolean isDebug = true;
	static final int RC_REQUEST = 10001; // arbitrary request code for the
											// purchase flow
	private static String base64EncodedPublicKey = "public key";
	private static String pkId;
	/**
	 * Shared by all purchases, so only one purchase should be in flight. A second buyProduct
	 * before the first replies replaces the callback that the first reply will use.
	 */
	private static int luaCallBack;
	// The helper object
	IabHelper mHelper;
	Inventory mInventory = null;
	private static GooglePayUtil sInstance;

	// 商品 SKU 对应的美元价格
	private static final Map<String, Double> SKU_PRICES = new HashMap<String, Double>() {
		{
			put("com.qiku.game.product_1", 0.99);
			put("com.qiku.game.product_2", 4.99);
			put("com.qiku.game.product_3", 9.99);
			put("com.qiku.game.product_4", 14.99);
			put("com.qiku.game.product_5", 24.99);
			put("com.qiku.game.product_6", 49.99);
			put("com.qiku.game.product_7", 99.99);
			put("com.qiku.game.product_8", 2.99);
			put("com.qiku.game.product_new1", 4.99);
			put("com.qiku.game.product_new2", 2.99);
			put("com.qiku.game.product_gift", 0.99);
			put("com.qiku.game.product_limit_99_9", 99.99);
			put("com.qiku.game.product_comm_14_99", 14.99);
			put("com.qiku.game.product_comm_49_99", 49.99);
			put("com.qiku.game.product_comm_0_99", 0.99);
		}
	};

	private Activity mActivity;
	public GooglePayUtil(Activity activity) {
		this.mActivity = activity;
		sInstance = this;

	}

	public void updateUi() {
	}

	void setWaitScreen(boolean set) {

	}

	// Listener that's called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			String con = "";
			for (Map.Entry<String, Double> skuConf : SKU_PRICES.entrySet()) {
				Purchase purchase = inventory.getPurchase(skuConf.getKey());
				if (purchase != null) {
					con += purchase.getSku() + " ||||| ";
					// Recovered purchases are consumed through mNoConsumeFinishedListener so their
					// success goes to the global Lua function. There is no per-purchase callback
					// for them.
					mHelper.consumeAsync(inventory.getPurchase(skuConf.getKey()), mNoConsumeFinishedListener);
				}
			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				// Every failure path answers the stored Lua callback with "-1" so the Lua side is
				// not left waiting.
				runNativeCallback("-1");
				return;
			}
			if (result.isFailure()) {
				runNativeCallback("-1");
				complain("Error purchasing: " + result);
				setWaitScreen(false);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Every purchase is consumed at once, so products act as consumables. Lua receives the
			// purchase details only after consumption succeeds. A purchase whose consumption fails
			// stays owned and is picked up later by queryUnFinshed.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				runNativeCallback("-1");
				return;
			}

			if (result.isSuccess()) {

				Log.d(TAG, "Consumption successful. Provisioning.");
				JSONObject param = new JSONObject();
				// If a put throws, the partly filled object is still sent.
				try {
					param.put("pkId", pkId);
					param.put("orderId", purchase.getOrderId());
					param.put("productId", purchase.getSku());
					param.put("token", purchase.getToken());
					param.put("itemType", purchase.getItemType());
					param.put("originalJson", purchase.getOriginalJson());
					param.put("signature", purchase.getSignature());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				runNativeCallback(param.toString());

			} else {
				runNativeCallback("-1");
				complain("Error while consuming: " + result);
			}
		}
	};
	//先消耗再下发 
	IabHelper.OnConsumeFinishedListener mNoConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				runNativeCallback("-1");
				return;
			}

			if (result.isSuccess()) {

				Log.d(TAG, "Consumption successful. Provisioning.");
				JSONObject param = new JSONObject();
				try {
					param.put("pkId", pkId);
					param.put("orderId", purchase.getOrderId());
					param.put("productId", purchase.getSku());
					param.put("token", purchase.getToken());
					param.put("itemType", purchase.getItemType());
					param.put("originalJson", purchase.getOriginalJson());
					param.put("signature", purchase.getSignature());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				runGlobCallback(param.toString());

			} else {
				runNativeCallback("-1");
				complain("Error while consuming: " + result);
			}
		}
	};

	void complain(String message) {
		Log.e(TAG, "**** Error: " + message);
	}

	/**
	 * Setup is asynchronous. mSetupDone stays false until it succeeds, and buyProduct and
	 * queryUnFinshed refuse to run until then.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// computer your public key and store it in base64EncodedPublicKey
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

		mHelper.enableDebugLogging(isDebug);

		// The result is not used, so setup starts whether or not Play services are available.
		checkPlayServices();

		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					return;
				} else {
					Log.d(TAG, "Setup successful. ");
				}
			}
		});

	}

	/**
	 * Sends a login event, then looks for owned purchases on the UI thread. If setup has not
	 * finished it only shows a toast and sends no Lua reply.
	 */
	public static void queryUnFinshed() {

		MyApplication.tracker.send(new HitBuilders.EventBuilder()
				.setCategory("tiger_slot").setAction("loginSuc").build());

		sInstance.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!sInstance.mHelper.mSetupDone) {
					Toast.makeText(sInstance.mActivity,
							"IAB helper is not set up.", Toast.LENGTH_LONG)
							.show();

				} else {
					sInstance.mHelper
							.queryInventoryAsync(sInstance.mGotInventoryListener);
				}
			}
		});
	}

	/**
	 * The error dialog uses RC_REQUEST as its request code, so its activity result also reaches
	 * the RC_REQUEST branch of handleActivityResult.
	 */
	private static boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(sInstance.mActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						sInstance.mActivity, RC_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported. 不支持谷歌服务");
				// An unsupported device closes the activity.
				sInstance.mActivity.finish();
			}

			return false;
		}
		return true;
	}

	public static void buyProduct(final String product_id, final String pkId,
			final int luaCallBackFunction) {
		// We will be notified of completion via mPurchaseFinishedListener
		luaCallBack = luaCallBackFunction;
		sInstance.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!sInstance.mHelper.mSetupDone) {
					runNativeCallback("-1");
					Toast.makeText(sInstance.mActivity,
							"IAB helper is not set up.", Toast.LENGTH_LONG)
							.show();

				} else {
					sInstance.buyGoogPlayProduct(product_id, pkId,
							luaCallBackFunction);
				}
			}
		});

	}

	// 调用购买接口
	public void buyGoogPlayProduct(final String product_id,
			final String pkId, final int luaCallBackFunction) {
		GooglePayUtil.pkId = pkId;
		String payload = "";
		Log.d(TAG, "Purchase finished: " + product_id);

		// The outcome arrives only if the activity forwards onActivityResult to
		// handleActivityResult, which passes it to mHelper and then to mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(mActivity, product_id,
				RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	/**
	 * Runs on the GL thread through queueEvent, where the Lua bridge is called. luaCallBack is
	 * read when the event runs, not when it is queued, and is released after the call, so each
	 * callback handle gets a single reply.
	 */
	public static void  runNativeCallback(final String params) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Log.d("lua", params);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallBack,
						params);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallBack);
			}
		});

	}

	/**
	 * Calls the global Lua function checkConSumeCharge. There is no handle to release.
	 */
	public static void  runGlobCallback(final String params) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"checkConSumeCharge", params);
			}
		});

	}

	/**
	 * Listeners check mHelper for null, so callbacks that arrive after this are dropped.
	 */
	public void onDestroy() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Stays 0.0 when the SKU is not in SKU_PRICES or the purchase data fails to parse. For
		// example, product_5 gives 24.99.
		Double usd = 0.0;
		Log.d(TAG,"充值结果状态返回"+"requestCode = "+requestCode+" "+"resultCode = "+resultCode);
		
		switch (requestCode) {
		case RC_REQUEST: {
			/**
			 * resultCode的返回值为-1时，是充值成功
			 * 0时,是失败
			 * */
			String purchaseDataStr = data.getStringExtra("INAPP_PURCHASE_DATA");

			String purchaseDataSigt = data
					.getStringExtra("INAPP_DATA_SIGNATURE");

			if (resultCode == Activity.RESULT_OK) {
				Purchase purchase = null;

				try {
					purchase = new Purchase("inapp", purchaseDataStr,
							purchaseDataSigt);
					for (Map.Entry<String, Double> skuConf : SKU_PRICES.entrySet()) {
						if (skuConf.getKey().equals(purchase.getSku())) {
							usd = skuConf.getValue();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.d(TAG, "Ｍat 统计接口出错");
				}
				// Mat 统计
				MobileAppTracker
						.getInstance()
						.measureEvent(
								new MATEvent("purchase")
										.withRevenue(usd)
										.withCurrencyCode("USD")
										.withReceipt(purchaseDataStr,
												purchaseDataSigt));
				Log.d(TAG, "Ｍat 统计完成");

				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put(AFInAppEventParameterName.REVENUE, usd);
				eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "iap");
				eventValue.put(AFInAppEventParameterName.CONTENT_ID,
						purchase.getOrderId());
				eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");

				AppsFlyerLib.trackEvent(mActivity.getApplicationContext(),
						AFInAppEventType.PURCHASE, eventValue);
				Log.d(TAG, "AppsFlyerLib 统计完成");

				TDGAVirtualCurrency.onChargeRequest(purchase.getOrderId(),
						purchase.getSku(), SKU_PRICES.get(purchase.getSku()),
						"USD", 0.0, "google play");
				// Request and success are reported together, keyed by the order id.
				TDGAVirtualCurrency.onChargeSuccess(purchase.getOrderId());
				Log.d(TAG, "talkData 统计完成");

				Product product = new Product().setId(purchase.getOrderId())
						.setName(purchase.getSku()).setCategory("purchase")
						.setBrand("Google").setPrice(usd)
						.setCouponCode("APPARELSALE").setQuantity(1);
				ProductAction productAction = new ProductAction(
						ProductAction.ACTION_PURCHASE)
						.setTransactionId(purchase.getOrderId())
						.setTransactionAffiliation("Google Store - Online")
						.setTransactionRevenue(usd);
				HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
						.addProduct(product).setProductAction(productAction);
				Tracker t = MyApplication.tracker;
				t.setScreenName("transaction");
				t.send(builder.build());
				Log.d(TAG, "google analytics 统计完成");

				// Validation uses the same public key that was given to IabHelper.
				AppsFlyerLib
						.validateAndTrackInAppPurchase(mActivity
								.getApplicationContext(), base64EncodedPublicKey,
								purchase.getSignature(),
								purchase.getOriginalJson(), usd.toString(),
								AFInAppEventType.PURCHASE, null);
				Log.d(TAG, "AppsFlyerLib validate 完成");
			}
			break;
		}

		}

		// Analytics above run first. The helper still has to see the result so that
		// mPurchaseFinishedListener fires.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

}
