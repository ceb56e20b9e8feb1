// Stand-in for TalkingData's currency and charge tracking: it logs each call.
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
	public static void onReward(double virtualCurrencyAmount, String reason) {
		TalkingDataGA.log("TDGAVirtualCurrency.onReward " + virtualCurrencyAmount + " " + reason);
	}

	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		TalkingDataGA.log("TDGAVirtualCurrency.onChargeRequest " + orderId + " " + iapId + " " + currencyAmount
				+ " " + currencyType + " " + virtualCurrencyAmount + " " + paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		// Unlike TalkingData, which completes the order opened by onChargeRequest, this only logs.
		TalkingDataGA.log("TDGAVirtualCurrency.onChargeSuccess " + orderId);
	}
}
