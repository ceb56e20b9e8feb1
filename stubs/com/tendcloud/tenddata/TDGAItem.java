// Stand-in for TalkingData's item tracking: it logs each call.
package com.tendcloud.tenddata;

public class TDGAItem {
	public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
		TalkingDataGA.log("TDGAItem.onPurchase " + item + " " + itemNumber + " " + priceInVirtualCurrency);
	}
}
