/*
 * Calls each TalkDataUtil entry point once and checks the TalkingData log for the derived values.
 * For example, it expects a non-empty second setAccount argument to give TYPE1 and an empty one
 * ANONYMOUS, and theme 7 to appear as theme_7 and themeId_7.
 */
package com.evvelio.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkDataUtilTest extends AppTestBase {
	@Test
	public void callsReachTalkingDataWithTheDerivedValues() {
		TalkDataUtil.setAccount("u1", "fb1", 12);
		TalkDataUtil.setAccount("u2", "", 3);
		TalkDataUtil.winCoin(500, "bigwin");
		TalkDataUtil.consumeCoin("7", 2000);
		TalkDataUtil.onBegin(7);
		TalkDataUtil.onQuit(7);
		TalkDataUtil.recordCostomEvent("spin", "12", "7", "2000", "autoSpin");
		for (String call : new String[] { "setAccountType u1 TYPE1", "setLevel u1 12", "setAccountType u2 ANONYMOUS",
				"onReward 500.0 bigwin", "TDGAItem.onPurchase themeId_7 1 2000.0", "onBegin theme_7",
				"onFailed theme_7 quit", "onEvent spin {", "level=12", "themeId=7", "coin=2000", "eventName=autoSpin" }) {
			assertTrue(call, logged("TalkingData", call));
		}
	}
}
